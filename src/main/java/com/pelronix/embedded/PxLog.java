/*
 * Static logging front end shared by the embedded package. When a delegate has been installed
 * through SetLogDelegate, Debug and Log hand the message to the delegate's Log, Error to its Error
 * and Warn to its Warn. Separately, listeners registered with AddLogListener receive level, length
 * and text through CallLogListener. All state lives in static fields, so every caller in the
 * process shares one delegate, one listener list, one tag and one switch.
 */
package com.pelronix.embedded;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class PxLog {

    /**
     * Null until SetLogDelegate runs. Setting it back to null returns the log methods to their
     * no-delegate branch.
     */
    private static PxLogDelegate	g_logDelegate	 	= null;
    /**
     * Plain ArrayList, so duplicates are kept: a listener added twice is called twice, and
     * RemoveLogListener drops only the first matching entry.
     */
    private static ArrayList<PxLogListener> g_logListenerArray = new ArrayList<PxLogListener>();
    private static String g_strLogTag = "PelroNix PxEmbedded";
    /**
     * Starts false and is stored and returned only through SetLogSwitch and GetLogSwitch.
     */
    private static boolean g_logSwitch = false;

    /**
     * Calls listeners in the order they were added. A listener that adds or removes listeners from
     * inside its Log makes this for-each loop throw ConcurrentModificationException.
     */
    public static void CallLogListener(final int nLogLevel, final int nTextLen, final String pszText) {
        for (final PxLogListener logListener : g_logListenerArray) {
            logListener.Log(nLogLevel, nTextLen, pszText);
        }
    }

    public static void Debug(String str_msg) {
        if(g_logDelegate != null) {
            g_logDelegate.Log(str_msg);
        }
        else {
            if (!PxEbdNative.IsInMainThread()) {
                PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                    @Override
                    public int CallInMainUI() {
                        String tag = g_strLogTag;
                        return 0;
                    }
                });
            }
        }
    }

    public static void Error(String str_msg) {
        if(g_logDelegate != null) {
            g_logDelegate.Error(str_msg);
        }
        else {
            if (!PxEbdNative.IsInMainThread()) {
                PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                    @Override
                    public int CallInMainUI() {
                        String tag = g_strLogTag;
                        return 0;
                    }
                });
            }
        }
    }

    public static void Log(String str_msg) {
        if(g_logDelegate != null) {
            g_logDelegate.Log(str_msg);
        }
        else {
            if (!PxEbdNative.IsInMainThread()) {
                PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                    @Override
                    public int CallInMainUI() {
                        String tag = g_strLogTag;
                        return 0;
                    }
                });
            }
        }
    }

    public static void Warn(String str_msg) {
        if(g_logDelegate != null) {
            g_logDelegate.Warn(str_msg);
        }
        else {
            if (!PxEbdNative.IsInMainThread()) {
                PxEbdNative.CallInMainThread(new PxEbdNative.PxMainCall() {
                    @Override
                    public int CallInMainUI() {
                        String tag = g_strLogTag;
                        return 0;
                    }
                });
            }
        }
    }

    public static void AddLogListener(final PxLogListener listener) {
        g_logListenerArray.add(listener);
    }

    public static void ClearListener() {
        g_logListenerArray.clear();
    }

    public static boolean GetLogSwitch() {
        return g_logSwitch;
    }

    public static void RemoveLogListener(final PxLogListener listener) {
        g_logListenerArray.remove(listener);
    }

    public static void SetLogDelegate(PxLogDelegate delegate) {
        g_logDelegate = delegate;
    }

    public static void SetLogSwitch(boolean logSwitch) {
        g_logSwitch = logSwitch;
    }

    public interface PxMainCall {
        public void CallInMainUI();
    }
}
