/*
 * Tries to load the native library from the app's private files folder and reports whether that
 * load succeeded.
 */
package com.sellerex.titan;

import android.content.Context;

import java.io.File;

/**
 * Loads a libg.so placed in the app's files folder instead of the packaged one.
 */
public class LibsSideload {
    public static boolean loadLibG(Context context) {
        File sideloaded = new File(context.getFilesDir(), "libg.so");
        // A missing path, or a path that names a directory, gives false without attempting the
        // load.
        if (!sideloaded.isFile()) {
            return false;
        }
        try {
            System.load(sideloaded.getAbsolutePath());
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
