/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.tools;

public class CommonUtil {
    public static boolean ckIsEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.equals("null");
    }
}
