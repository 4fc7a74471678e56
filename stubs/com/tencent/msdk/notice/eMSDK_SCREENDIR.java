/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.notice;

public enum eMSDK_SCREENDIR {
    eMSDK_SCREENDIR_SENSOR,
    eMSDK_SCREENDIR_PORTRAIT,
    eMSDK_SCREENDIR_LANDSCAPE;

    public static eMSDK_SCREENDIR getEnum(int value) {
        return value >= 0 && value < values().length ? values()[value] : eMSDK_SCREENDIR_SENSOR;
    }
}
