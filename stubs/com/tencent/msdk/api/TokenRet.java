/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.api;

public class TokenRet {
    public int type;
    public String value = "";
    public long expiration;

    public TokenRet(int type, String value, long expiration) {
        this.type = type;
        this.value = value;
        this.expiration = expiration;
    }
}
