/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.tools;

public class Logger {
    public static void d(String message) {
        android.util.Log.d("MSDK", message);
    }
}
