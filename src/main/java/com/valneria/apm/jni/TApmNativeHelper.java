package com.valneria.apm.jni;

public abstract class TApmNativeHelper {
    public static native void nativeDaemonInit(String selfIndicatorPath, String peerIndicatorPath, String selfObserverPath, String peerObserverPath);

    public static native void nativeLogger(int level, String message);

    static {
        // Runs on first use of the class, so libapm loads before any native method is called.
        System.loadLibrary("apm");
    }
}
