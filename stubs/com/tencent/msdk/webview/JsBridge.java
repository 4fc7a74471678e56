/*
 * Stand-in for the sign-in SDK (MSDK), which is not rebuilt here: only the members that the
 * game code calls.
 */
package com.tencent.msdk.webview;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class JsBridge {
    /** Whether the app named by the message's ParamKey {"packageName": ...} is installed. */
    public static boolean isAppInstalled(Context context, String message) {
        try {
            String params = new JSONObject(message).optString("ParamKey", "{}");
            String packageName = new JSONObject(params).optString("packageName");
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | org.json.JSONException e) {
            return false;
        }
    }
}
