/*
 * Stand-in for the native game engine's bridge (ll.A). The engine itself is a host that is not
 * rebuilt here: every call does nothing and returns a neutral value. Each call is appended to
 * CALLS as "name(arg, ...)" so that a run can see what reached the engine.
 */
package ll;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.view.Surface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class A {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) sb.append(i == 0 ? "" : ", ").append(args[i]);
        CALLS.add(sb.append(')').toString());
    }

    public static String a(AssetManager assetManager, String dataDir, String cacheDir, String deviceId, long fsBytesFree, int screenWidth, int screenHeight, int dpi, float dpix, float dpiy, int finalAppStore, int additionalConfigFlags, Activity activity) { record("a", assetManager, dataDir, cacheDir, deviceId, fsBytesFree, screenWidth, screenHeight, dpi, dpix, dpiy, finalAppStore, additionalConfigFlags, activity); return null; }
    public static void b(String debuggerExceptionString) { record("b", debuggerExceptionString); }
    public static void c(long functionAsNumber) { record("c", functionAsNumber); }
    public static boolean d(int event) { record("d", event); return false; }
    public static int e() { record("e"); return 0; }
    public static void f() { record("f"); }
    public static void g(int dialogId, int buttonIndex) { record("g", dialogId, buttonIndex); }
    public static void h(int action, int pointerID, int pointX, int pointY) { record("h", action, pointerID, pointX, pointY); }
    public static void i(int errorCode, String id, String errorDescription) { record("i", errorCode, id, errorDescription); }
    public static void j(String url) { record("j", url); }
    public static void k(String accessToken, String openId, int expirationTime) { record("k", accessToken, openId, expirationTime); }
    public static void l(int reason) { record("l", reason); }
    public static void m(boolean waiting) { record("m", waiting); }
    public static void n() { record("n"); }
    public static void o(String userInfo) { record("o", userInfo); }
    public static void p(int err) { record("p", err); }
    public static void q(String type, int subtype, String launchParameter) { record("q", type, subtype, launchParameter); }
    public static void r(int insetBottom, int insetTop, int insetLeft, int insetRight) { record("r", insetBottom, insetTop, insetLeft, insetRight); }
    public static void s(boolean isRooted, boolean isChecked, String info) { record("s", isRooted, isChecked, info); }
    public static void t(int lifecycleEvent) { record("t", lifecycleEvent); }
    public static void u(int displayEvent, int displayId) { record("u", displayEvent, displayId); }
    public static void v(boolean hasFocus) { record("v", hasFocus); }
    public static void w(int requestCode, int resultCode, Intent data) { record("w", requestCode, resultCode, data); }
    public static void x(Configuration config) { record("x", config); }
    public static void y(Surface surface, int width, int height) { record("y", surface, width, height); }
    public static void z(int observationType) { record("z", observationType); }
    public static void ac() { record("ac"); }
    public static void ad() { record("ad"); }
    public static void ae(int keyCode, int unicodeKey) { record("ae", keyCode, unicodeKey); }
    public static void af(int keyCode, int unicodeKey) { record("af", keyCode, unicodeKey); }
    public static void ah() { record("ah"); }
    public static void ai(int level) { record("ai", level); }
}
