package com.sellerex.brawlstars;

/**
 * Generated string resource identifiers, resolved through the app's Resources at runtime.
 */
public final class R$string {
    private R$string() {
    }

    public static int app_name = 2131689506;
    public static int msdk_key = 2131689556;
    public static int offer_id = 2131689649;
    public static int qq_app_id = 2131689656;
    public static int qq_app_key = 2131689657;
    public static int sc_manifest_package_name = 2131689658;
    public static int wx_app_id = 2131689705;
}
