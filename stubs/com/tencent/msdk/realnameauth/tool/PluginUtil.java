/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.realnameauth.tool;

public class PluginUtil {
    public static void logDebug(String message) {
        android.util.Log.d("MSDK", message);
    }
}
