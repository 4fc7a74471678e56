/*
 * Routes four host events (user data refresh, SDK message, view created, view about to be
 * destroyed) either to a Java GameletInitArgs delegate or to matching native handlers. initialize
 * stores the args before calling NativeInitialize, and deinitialize calls native teardown before
 * clearing them. Each event is moved onto the main thread through GameletUtil.callInMainThread,
 * and the args check runs inside the runnable, so the route depends on the field's value when the
 * runnable runs, not when it was posted. The int results of the native handlers are discarded.
 */
package com.rallaria.gamelet.api;

import androidx.annotation.Nullable;

class GameDelegate {
    /**
     * Shared static state: when non-null, every event goes to this delegate and its native
     * counterpart is skipped; it is null before initialize, after initialize(null) and after
     * deinitialize.
     */
    private static GameletInitArgs gGameletInitArgs;

    public static void deinitialize() {
        NativeDeinitialize();
        gGameletInitArgs = null;
    }

    /**
     * Passing null is allowed and means all later events are handled natively.
     */
    public static void initialize(@Nullable GameletInitArgs args) {
        gGameletInitArgs = args;
        NativeInitialize();
    }

    private static native void NativeDeinitialize();

    private static native void NativeInitialize();

    private static native int NativeOnRefreshUserData();

    private static native int NativeOnSDKMessage(String msg);

    private static native int NativeOnViewAboutToDestroy(String appID, String windowInfo);

    private static native int NativeOnViewCreated(String appID, String windowInfo);

    public static void OnRefreshUserData() {
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked at run time on the main thread, so an event posted before deinitialize
                // but run after it goes to the native handler.
                if (gGameletInitArgs != null) {
                    gGameletInitArgs.OnRefreshUserDataDelegate();
                } else {
                    NativeOnRefreshUserData();
                }
            }
        });
    }

    public static void OnSDKMessage(final String msg) {
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (gGameletInitArgs != null) {
                    gGameletInitArgs.OnSDKMessageDelegate(msg);
                } else {
                    NativeOnSDKMessage(msg);
                }
            }
        });
    }

    public static void OnViewAboutToDestroy(final String appID, final String windowInfo) {
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (gGameletInitArgs != null) {
                    gGameletInitArgs.OnViewAboutToDestroyDelegate(appID, windowInfo);
                } else {
                    NativeOnViewAboutToDestroy(appID, windowInfo);
                }
            }
        });
    }

    public static void OnViewCreated(final String appID, final String windowInfo) {
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (gGameletInitArgs != null) {
                    gGameletInitArgs.OnViewCreatedDelegate(appID, windowInfo);
                } else {
                    NativeOnViewCreated(appID, windowInfo);
                }
            }
        });
    }
}
