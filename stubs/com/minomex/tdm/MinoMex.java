/*
 * Stand-in for the TDM data-reporting SDK (MinoMex), which is not rebuilt here: it keeps its
 * switches and a device uid made at initialize; nothing is reported.
 */
package com.minomex.tdm;

import java.util.UUID;

public class MinoMex {
    private static final MinoMex instance = new MinoMex();

    public boolean initialized;
    public boolean deviceInfoEnabled;
    public boolean reportEnabled;
    public int logLevel;
    public String uid = "";
    public String lastLifecycleEvent = "";

    public static MinoMex getInstance() {
        return instance;
    }

    public boolean initialize() {
        if (!initialized) {
            uid = UUID.randomUUID().toString();
            initialized = true;
        }
        return true;
    }

    public void enableDeviceInfo(boolean flag) {
        deviceInfoEnabled = flag;
    }

    public void enableReport(boolean flag) {
        reportEnabled = flag;
    }

    public String getTDMSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public String getTDMUID() {
        return uid;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void onStart() {
        lastLifecycleEvent = "onStart";
    }

    public void onResume() {
        lastLifecycleEvent = "onResume";
    }

    public void onPause() {
        lastLifecycleEvent = "onPause";
    }

    public void onStop() {
        lastLifecycleEvent = "onStop";
    }

    public void onRestart() {
        lastLifecycleEvent = "onRestart";
    }

    public void onDestroy() {
        lastLifecycleEvent = "onDestroy";
    }
}
