/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.framework.mlog;

public class MLog {
    public static void i(String message) {
        android.util.Log.i("MSDK", message);
    }
}
