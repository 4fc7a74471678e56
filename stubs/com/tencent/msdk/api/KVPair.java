/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.api;

public class KVPair {
    public String key = "";
    public String value = "";

    public KVPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
