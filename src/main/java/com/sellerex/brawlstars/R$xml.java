package com.sellerex.brawlstars;

/**
 * Generated XML resource identifiers; static members only, never instantiated.
 */
public final class R$xml {
    private R$xml() {
    }

    public static int file_paths = 2131886081;
    public static int network_security_config = 2131886083;
}
