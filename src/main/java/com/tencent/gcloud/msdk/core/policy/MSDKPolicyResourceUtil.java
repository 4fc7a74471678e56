/*
 * Resolves layout and view ids with Resources.getIdentifier, in the app's own package.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;

/**
 * Looks up the policy screens' resources by name, so they need no R class; 0 when missing.
 */
public class MSDKPolicyResourceUtil {
    public static int getLayoutId(Context context, String name) {
        // getIdentifier is a lookup by name, so each call costs a search instead of reading a
        // compiled constant.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
