/*
 * Stand-in for the GCloud SDK's plug-in loader, which is not rebuilt here: it loads the native
 * library of that name.
 */
package com.tencent.gcloud.plugin;

public class PluginUtils {
    public static void loadLibrary(String libName) {
        System.loadLibrary(libName);
    }
}
