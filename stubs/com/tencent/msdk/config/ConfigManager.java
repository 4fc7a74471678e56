/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.config;

import android.content.Context;

public class ConfigManager {
    /** The real-name check mode: 0, the SDK's own screens. */
    public static int isRealNameAuth(Context context) {
        return 0;
    }
}
