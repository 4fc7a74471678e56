package com.sellerex.brawlstars;

/**
 * Generated resource identifiers of the app's package, resolved through the app's Resources at
 * runtime.
 */
public final class R {
    private R() {
    }

    /**
     * Generated boolean resource identifier; static members only, so never instantiated.
     */
    public static final class bool {
        private bool() {
        }

        public static int firebaseGameTestLoopIntentFilter = 2131034115;
    }

    /**
     * Generated drawable resource identifiers; static members only, never instantiated.
     */
    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher = 2131230886;
        public static int ic_notification = 2131230891;
    }

    /**
     * Generated string resource identifiers, resolved through the app's Resources at runtime.
     */
    public static final class string {
        private string() {
        }

        public static int app_name = 2131689506;
        public static int msdk_key = 2131689556;
        public static int offer_id = 2131689649;
        public static int qq_app_id = 2131689656;
        public static int qq_app_key = 2131689657;
        public static int sc_manifest_package_name = 2131689658;
        public static int wx_app_id = 2131689705;
    }

    /**
     * Generated XML resource identifiers; static members only, never instantiated.
     */
    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131886081;
        public static int network_security_config = 2131886083;
    }
}
