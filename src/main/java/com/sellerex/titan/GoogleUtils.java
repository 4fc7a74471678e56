/*
 * Gives activity teardown a hook that does nothing in this build, whatever activity is passed.
 */
package com.sellerex.titan;

import android.app.Activity;

/**
 * Hooks for Google Play services, which this store build ships without: nothing to release.
 */
public class GoogleUtils {
    public static void onDestroy(Activity activity) {
    }
}
