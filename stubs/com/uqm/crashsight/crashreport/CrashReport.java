/*
 * Stand-in for the CrashSight crash-reporting SDK (com.uqm.crashsight.crashreport.CrashReport).
 * Nothing is reported; the settings are kept so a run can read them.
 */
package com.uqm.crashsight.crashreport;

import android.content.Context;

public class CrashReport {
    public static String serverUrl;
    public static String appId;
    public static String userId;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void initCrashReport(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
