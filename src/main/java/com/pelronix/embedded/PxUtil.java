/*
 * Picks a writable cache folder and returns its absolute path.
 */
package com.pelronix.embedded;

import android.content.Context;

/**
 * File helpers.
 */
public class PxUtil {
    /**
     * The external cache folder when it can be used, else the internal one.
     */
    public static String getCachePath(Context context) {
        java.io.File cache = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so that case and a
        // folder that cannot be written both fall back to the internal cache.
        if (cache == null || !cache.canWrite()) {
            cache = context.getCacheDir();
        }
        return cache.getAbsolutePath();
    }
}
