/*
 * Writes policy messages to logcat at debug level under the caller's tag; the context argument is
 * not used.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the policy screens.
 */
public class MSDKPolicyLog {
    public static void d(Context context, String tag, String message) {
        Log.d(tag, message);
    }
}
