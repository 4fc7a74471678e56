package com.sellerex.brawlstars;

/**
 * Generated drawable resource identifiers; static members only, never instantiated.
 */
public final class R$drawable {
    private R$drawable() {
    }

    public static int ic_launcher = 2131230886;
    public static int ic_notification = 2131230891;
}
