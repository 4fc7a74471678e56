/*
 * Holds one shared instance that throttles requests for the Qimei and Qimei36 identifiers before
 * passing them to a BeaconQimei built from a config map. Init must run first: until it does, both
 * getters return without calling the callback and GetQimeiVersion returns an empty string. Each
 * request kind keeps its own counter and last-request time.
 */
package com.minomex.qimei;

import android.content.Context;

import com.minomex.callback.TDMBridgeCallback;

import java.util.Map;

public class TDMQimei {

    private static TDMQimei mInstance = new TDMQimei();

    public static TDMQimei GetInstance() {
        return mInstance;
    }

    private BeaconQimei beaconQimei;

    public static final String AppID = "APP_ID";
    public static final String AppVersion = "APP_VERSION";
    public static final String TestMode = "TEST_MODE";
    public static final String Enable = "QIMEI_ENABLE";
    public static final String EnableOAID = "QIMEI_OAID_ENABLE";

    public static final String Init = "TDMQimei_InitBeacon";
    public static final String GetQimei = "TDMQimei_GetQimei";
    public static final String GetQimei36 = "TDMQimei_GetQimei36";
    //每种请求最多3次，间隔至少一分钟
    private final int MAX_TIME = 3;
    private long mLastQ16RequestTime = 0;
    private long mLastQ36RequestTime = 0;
    private Map<String, Object> configs;
    private int mRetryQ16Time = 0, mRetryQ36Time = 0;

    public static void LogError(String msg) {
    }

    public static void LogInfo(String msg) {
        if (mInstance.configs == null)
            return;

        // The instanceof check skips a missing or non-Boolean TEST_MODE value, which would
        // otherwise fail when unboxed.
        if (mInstance.configs.get(TestMode) instanceof Boolean) {
            boolean isTestMode = (Boolean) GetInstance().configs.get(TestMode);
            if (isTestMode) {
            }
        }
    }

    public void GetQimei(Context context, TDMBridgeCallback callback) {

        if (beaconQimei == null){
            LogError("init beacon first, set Configs");
           return;
        }

        // Locking makes the check and update one step, so two threads can't both pass inside the
        // same minute. The forward below runs outside the lock.
        synchronized (this) {
            long current = System.currentTimeMillis();
            if (mRetryQ16Time >= MAX_TIME) {
                return;
            }
            // Example: the time starts at 0, so the first call passes. A call 30 s later returns;
            // one 61 s later passes and makes the count 2.
            if (current - mLastQ16RequestTime < 60 * 1000) {
                return;
            }
            mRetryQ16Time ++;
            mLastQ16RequestTime = current;
        }
        // Throttled calls never reach the callback, so callers get no reply.
        beaconQimei.getQimei(context, callback);
    }

    public void GetQimei36(Context context, TDMBridgeCallback callback) {
        if (beaconQimei == null){
            LogError("init beacon first, set Configs");
            return;
        }

        synchronized (this) {
            long current = System.currentTimeMillis();
            if (mRetryQ36Time >= MAX_TIME) {
                return;
            }
            if (current - mLastQ36RequestTime < 60 * 1000) {
                return;
            }
            mRetryQ36Time ++;
            mLastQ36RequestTime = current;
        }
        beaconQimei.getQimei36(context, callback);
    }

    public String GetQimeiVersion() {
        return beaconQimei != null ? beaconQimei.QimeiVersion : "";
    }

    private TDMQimei() {

    }


    /**
     * Calling this again replaces configs and beaconQimei but keeps the counters and timestamps.
     */
    public TDMQimei Init(Map<String, Object> config) {
        configs = config;
        beaconQimei = new BeaconQimei(configs);
        return mInstance;
    }

}
