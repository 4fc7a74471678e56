package com.sellerex.brawlstars;

/**
 * Generated boolean resource identifier; static members only, so never instantiated.
 */
public final class R$bool {
    private R$bool() {
    }

    public static int firebaseGameTestLoopIntentFilter = 2131034115;
}
