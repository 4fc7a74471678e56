/*
 * Stand-in for the network library's native wrapper (MnaJniWrapper), which is not here: its log
 * call writes to Android's log.
 */
package com.tencent.mna.base.jni;

import android.util.Log;

public class MnaJniWrapper {
    public static void logNative(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }
}
