/*
 * Static wrapper around the MinoMex SDK. initTDM loads the native library and initializes the SDK
 * on the UI thread, storing the result in the shared enabled flag. Every method that calls the SDK
 * does nothing, or returns an empty string, while that flag is false. The constructor records the
 * app and resets the flag, so it has to run before initTDM, which does nothing while gameApp is
 * null.
 */
package com.sellerex.titan.tencent;

import android.os.Bundle;

import com.sellerex.titan.GameApp;
import com.minomex.tdm.MinoMex;

public class TDMManager {

    public static boolean enabled;
    public static Bundle savedState;
    public static TDMManager instance;
    public static GameApp gameApp;

    public TDMManager(GameApp app) {
        gameApp = app;
        instance = this;
        enabled = false;
    }

    public static void enableDeviceInfo(final boolean flag) {
        if (enabled) {
            MinoMex.getInstance().enableDeviceInfo(flag);
        }
    }

    public static void enableReport(final boolean flag) {
        if (enabled) {
            MinoMex.getInstance().enableReport(flag);
        }
    }

    /**
     * Empty whether or not the SDK is enabled, as is getOAID.
     */
    public static String getCAID() {
        return "";
    }

    public static String getOAID() {
        return "";
    }

    public static String getTDMSDKVersion() {
        return enabled ? MinoMex.getInstance().getTDMSDKVersion() : "";
    }

    public static String getTDMUID() {
        String tdmuid = "";
        if (enabled) {
            tdmuid = MinoMex.getInstance().getTDMUID();
        }

        return tdmuid;
    }

    public static void initTDM() {
        if (gameApp != null) {
            gameApp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips a repeat initialization once the SDK is enabled.
                    if (isEnabled()) {
                        return;
                    }
                    // A failed load is only printed. initialize() is still called, and its result
                    // alone decides enabled.
                    try {
                        System.loadLibrary("MinoMex");
                    } catch (Exception | UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }

                    setEnabled(MinoMex.getInstance().initialize());
                }
            });
        }
    }

    public static void setLogLevel(final int level) {
        if (enabled) {
            MinoMex.getInstance().setLogLevel(level);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // Kept in a static field; this class only stores it.
        savedState = savedInstanceState;
    }

    public void onDestroy() {
        if (enabled) {
            MinoMex.getInstance().onDestroy();
        }
    }

    public void onPause() {
        if (enabled) {
            MinoMex.getInstance().onPause();
        }
    }

    public void onRestart() {
        if (enabled) {
            MinoMex.getInstance().onRestart();
        }
    }

    public void onResume() {
        if (enabled) {
            MinoMex.getInstance().onResume();
        }
    }

    public void onStart() {
        if (enabled) {
            MinoMex.getInstance().onStart();
        }
    }

    public void onStop() {
        if (enabled) {
            MinoMex.getInstance().onStop();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the value it assigns to the static flag.
     */
    public static boolean setEnabled(boolean enabled) {
        return TDMManager.enabled = enabled;
    }
}
