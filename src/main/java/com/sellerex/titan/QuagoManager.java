/*
 * Keeps the activity given at construction. Its static resume and pause hooks are empty, so
 * calling them has no effect.
 */
package com.sellerex.titan;

import android.app.Activity;

/**
 * Hooks for the Quago session SDK. This store build ships without it (its app token in the game's
 * BuildConfig is empty), so the lifecycle hooks have nothing to forward.
 */
public class QuagoManager {
    public final Activity activity;

    public QuagoManager(Activity activity) {
        this.activity = activity;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
