/*
 * Wraps one static PerformanceAdjuster so game code can reach it through static methods. The
 * constructor stores the activity and creates the adjuster. Init then runs adjuster.init on the UI
 * thread and sets initialized only once that runs. Until then EnableLog and EnableDebugMode do
 * nothing and GetDataFromTGPA returns an empty string.
 */
package com.sellerex.titan.tencent;

import android.app.Activity;
import android.os.Bundle;

import com.sellerex.titan.GameApp;
import com.tencent.kgvmp.PerformanceAdjuster;

public class TGPAManager {

    public static TGPAManager instance = null;

    public static GameApp mainActivity;
    public static PerformanceAdjuster performanceAdjuster;

    public static boolean initialized = false;
    public static Bundle savedBundle;

    public TGPAManager(GameApp activity) {
        mainActivity = activity;
        instance = this;
        initialized = false;

        performanceAdjuster = new PerformanceAdjuster();
    }

    /**
     * Does nothing until the constructor has set mainActivity.
     */
    public static void Init() {
        Activity activity = mainActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (performanceAdjuster == null) {
                        initialized = false;
                        return;
                    }

                    performanceAdjuster.init(mainActivity, "BS");
                    initialized = true;
                }
            });
        }
    }

    public static void EnableLog(boolean enable)
    {
        if (!initialized) {
            return;
        }

        performanceAdjuster.setLogAble(enable);
    }

    public static void EnableDebugMode()
    {
        if (!initialized) {
            return;
        }

        performanceAdjuster.enableDebugMode();
    }

    public static String GetDataFromTGPA(String key, String value)
    {
        if (!initialized) {
            // Before initialization the result cannot be told apart from an empty value returned
            // by the adjuster.
            return "";
        }

        String result=performanceAdjuster.getDataFromTGPA(key, value);

        return result;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Only onCreate keeps state: each call replaces the bundle in the static field.
        savedBundle = savedInstanceState;
    }
    public void onRestart() {
    }
    public void onStart() {
    }
    public void onResume() {
    }
    public void onPause() {
    }
    public void onStop() {
    }
    public void onDestroy() {
    }
}
