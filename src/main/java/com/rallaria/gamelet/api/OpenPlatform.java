/*
 * A static facade that forwards each call one-to-one to a native method, passing arguments through
 * unchanged and returning the native int result for CloseApp, OpenApp and SetConfig. It keeps no
 * Java-side state, does no thread switching and does no validation, so any threading or ordering
 * rules are set by the native side.
 */
package com.rallaria.gamelet.api;

class OpenPlatform {
    public static int CloseApp(String appID) {
        // The return code is passed through untouched; this class does not interpret it.
        return NativeCloseApp(appID);
    }

    public static void CloseJsSdk() {
        NativeCloseJsSdk();
    }

    public static void Deinitialize() {
        NativeDeinitialize();
    }

    public static void Initialize() {
        // Only a native call; no Java state is set up here.
        NativeInitialize();
    }

    private static native int NativeCloseApp(String appID);

    private static native void NativeCloseJsSdk();

    private static native void NativeDeinitialize();

    private static native void NativeInitialize();

    private static native int NativeOpenApp(String appID, String windowInfo);

    private static native void NativeOpenJsSdk(int type, String arg);

    private static native void NativeRefreshUserData(String arg);

    private static native void NativeReportScriptError(String arg);

    private static native void NativeSendMessageToApp(String arg);

    private static native void NativeSetCachePath(String arg);

    private static native int NativeSetConfig(String arg);

    private static native void NativeSetEntryInfo(String arg);

    public static int OpenApp(String appID, String windowInfo) {
        return NativeOpenApp(appID, windowInfo);
    }

    public static void OpenJsSdk(int type, String arg) {
        // type is forwarded as a raw int with no range check.
        NativeOpenJsSdk(type, arg);
    }

    public static void RefreshUserData(String arg) {
        NativeRefreshUserData(arg);
    }

    public static void ReportScriptError(String arg) {
        NativeReportScriptError(arg);
    }

    public static void SendMessageToApp(String arg) {
        // PxViewWrapper uses this with a JSON string holding cmd, toAppID and args.
        NativeSendMessageToApp(arg);
    }

    public static void SetCachePath(String arg) {
        NativeSetCachePath(arg);
    }

    public static int SetConfig(String arg) {
        return NativeSetConfig(arg);
    }

    public static void SetEntryInfo(String arg) {
        NativeSetEntryInfo(arg);
    }
}
