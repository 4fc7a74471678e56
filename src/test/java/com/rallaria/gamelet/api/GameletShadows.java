/*
 * Robolectric shadows replace the native entry points of the gamelet platform and the embedded
 * framework with stubs. Each stub appends a short text record to one shared list and returns a
 * fixed value. Tests compare that list against the exact order of native calls they expect, so the
 * record strings are part of the test contract. The list is static and outlives a single test,
 * which is why each test clears it before starting.
 */
package com.rallaria.gamelet.api;

import com.pelronix.embedded.PxEbdNative;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of the gamelet SDK and the embedded framework, as far as a test needs it. */
public class GameletShadows {
    /**
     * Static, so every shadow method and every test thread appends to the same list. As a
     * CopyOnWriteArrayList, tests can stream over it while other threads add records.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Every created view receives this id. Tests expect records such as "load 7 ..." and "destroy
     * 7", so changing it changes those strings.
     */
    public static int nextViewId = 7;

    @Implements(OpenPlatform.class)
    public static class Platform {
        @Implementation protected static void NativeOpenJsSdk(int type, String arg) { calls.add("openJsSdk " + type + " " + arg); }
        @Implementation protected static void NativeCloseJsSdk() { calls.add("closeJsSdk"); }
        @Implementation protected static int NativeOpenApp(String appId, String windowInfo) { calls.add("openApp " + appId); return 0; }
        @Implementation protected static int NativeCloseApp(String appId) { calls.add("closeApp " + appId); return 0; }
        @Implementation protected static void NativeSendMessageToApp(String arg) { calls.add("send " + arg); }
        @Implementation protected static void NativeRefreshUserData(String arg) { calls.add("refresh " + arg); }
    }

    @Implements(PxEbdNative.class)
    public static class Embedded {
        /**
         * View creation is not recorded, which is why no create entry appears in any expected call
         * list.
         */
        @Implementation protected static int nativeViewCreate(Object surface, int width, int height, int flags) { return nextViewId; }
        @Implementation protected static int nativeViewLoadUrl(int viewId, String url) { calls.add("load " + viewId + " " + url); return 0; }
        @Implementation protected static int nativeViewPostMessage(int viewId, String message, int param) { calls.add("post " + viewId + " " + message); return 0; }
        @Implementation protected static int nativeViewKeyBoardInput(int viewId, String text, boolean a, boolean b, boolean c) { calls.add("input " + viewId + " " + text); return 0; }
        /**
         * Only the byte count of the loaded data is recorded, so a test pins the exact file size.
         */
        @Implementation protected static void nativeFileLoader(String url, byte[] data) { calls.add("file " + url + " " + data.length); }
        @Implementation protected static int nativeViewMouseEvent(int viewId, int x, int y, int button, int type, boolean pressed) { calls.add("mouse " + viewId + " " + x + "," + y); return 0; }
        @Implementation protected static int nativeViewDestroy(int viewId) { calls.add("destroy " + viewId); return 0; }
        /**
         * The fixed VM id 3 is why the framework test expects exactly one "vm destroy 3" after
         * deinitialize.
         */
        @Implementation protected static int nativeScriptVMCreate() { return 3; }
        /**
         * This "ok" is the value HotUpdate is asserted to return.
         */
        @Implementation protected static String nativeScriptVMSendMessage(int vmId, String message, int param) { return "ok"; }
        @Implementation protected static int nativeScriptVMDestroy(int vmId) { calls.add("vm destroy " + vmId); return 0; }
    }
}
