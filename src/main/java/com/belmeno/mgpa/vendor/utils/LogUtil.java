/*
 * Prefixes log messages with a fixed tag and forwards them to a LogTool set through setProxy;
 * until one is set, or after null is set, messages are dropped.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.IVendorBridge;

public class LogUtil
{
    public static final boolean DEBUG = false;

    private static IVendorBridge.LogTool sLogTool = null;

    private static final String TAG = "VendorBridge";

    public static void print(String format, Object... args)
    {
        // Formatting runs before the sink check, so a bad format string throws even when no
        // LogTool is set.
        String message = String.format(format, args);
        if (sLogTool != null)
        {
            sLogTool.print(String.format("%s: %s", TAG, message));
        }
    }

    public static void error(String message)
    {
        if (sLogTool != null)
        {
            sLogTool.error(String.format("%s: %s", TAG, message));
        }
    }

    /**
     * 打印错误日志
     */
    public static void error(String message, Throwable e)
    {
        if (sLogTool != null)
        {
            sLogTool.error(String.format("%s: %s", TAG, message));
            // The stack trace goes to standard error rather than to the LogTool, and only when a
            // LogTool is set.
            e.printStackTrace();
        }
    }

    public static void setProxy(IVendorBridge.LogTool logTool)
    {
        LogUtil.sLogTool = logTool;
    }

    public static void debug(String format, Object... args)
    {
        String message = String.format(format, args);

        if (sLogTool != null)
        {
            sLogTool.debug(String.format("%s: %s", TAG, message));
        }
    }
}
