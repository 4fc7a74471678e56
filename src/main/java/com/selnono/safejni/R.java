package com.selnono.safejni;

/**
 * Generated resource identifier holder; the value must match the packaged resource table.
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131689506;
    }
}
