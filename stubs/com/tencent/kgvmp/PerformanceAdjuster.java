/*
 * Stand-in for the TGPA performance SDK (PerformanceAdjuster), which is not rebuilt here: it
 * keeps its settings and answers device data from Android's Build values.
 */
package com.tencent.kgvmp;

import android.app.Activity;
import android.os.Build;

public class PerformanceAdjuster {
    public String gameName = "";
    public boolean logAble;
    public boolean debugMode;

    public void init(Activity activity, String name) {
        gameName = name;
    }

    public void setLogAble(boolean value) {
        logAble = value;
    }

    public void enableDebugMode() {
        debugMode = true;
    }

    /** Known keys: "Model", "Manufacturer", "GameName"; others answer the given value. */
    public String getDataFromTGPA(String key, String value) {
        switch (key) {
            case "Model":
                return Build.MODEL;
            case "Manufacturer":
                return Build.MANUFACTURER;
            case "GameName":
                return gameName;
            default:
                return value;
        }
    }
}
