/*
 * Leveled logging: messages are formatted in Java, written to the native logger, and also reported
 * to the JS SDK when GameletAPI.canCallJsSDK() allows it on the main thread. The filter state,
 * gCurrentLogLevel and gIsLogEnabled, is static and is mirrored to native code by the setters.
 * Once UserSettings has loaded a settings file, setLogEnabled always enables logging and
 * setLogLevel takes its level from the file, so callers cannot override either.
 */
package com.rallaria.gamelet.api;

class Logger {
    public static void critical(String format, Object... args) {
        log(LogLevel.Critical, format, args);
    }

    public static void debug(String format, Object... args) {
        log(LogLevel.Debug, format, args);
    }

    public static void deinitialize() {
        NativeLoggerDeinitialize();
    }

    public static void error(String format, Object... args) {
        log(LogLevel.Error, format, args);
    }

    /**
     * Resets only the Java-side filter to Debug and enabled; the native level and enabled flag are
     * not set here.
     */
    public static void initialize(String logDir, float logSizeLimitInMB, String logFileNamePrefix) {
        gCurrentLogLevel = LogLevel.Debug;
        gIsLogEnabled = true;
        NativeLoggerInitialize(logDir, logSizeLimitInMB, logFileNamePrefix);
    }

    public static void info(String format, Object... args) {
        log(LogLevel.Info, format, args);
    }

    public static void log(final LogLevel logLevel, String format, Object... args) {
        // Filtering compares ordinals: with the level at Warning (3), info (2) returns here and
        // error (4) passes. At Off (6) every message is dropped.
        if (logLevel.ordinal() < gCurrentLogLevel.ordinal() || gCurrentLogLevel == LogLevel.Off || !gIsLogEnabled) {
            return;
        }

        // Formatting happens only after the filter, so messages that are filtered out cost no
        // String.format call.
        final String content = String.format(format, args);
        NativeLog(logLevel.ordinal(), content);
        // The native write above runs on the caller's thread, while the JS report may be deferred
        // to the main thread, where SDK availability is checked again.
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (!GameletAPI.canCallJsSDK()) {
                    return;
                }

                NativeReportLog(content, logLevel.ordinal());
            }
        });
    }

    public static void setLogEnabled(boolean logEnabled) {
        if (UserSettings.isUsingUserSettings()) {
            logEnabled = true;
        }

        gIsLogEnabled = logEnabled;
        NativeLoggerSetLogEnabled(logEnabled);
    }

    public static void setLogLevel(LogLevel logLevel) {
        if (UserSettings.isUsingUserSettings()) {
            int value = UserSettings.getUserLogLevelValue();
            // An out-of-range file value falls back to index 0: a value of 9 becomes Trace, while
            // 3 becomes Warning.
            if (value >= LogLevel.values().length || value < 0) {
                value = 0;
            }
            logLevel = LogLevel.values()[value];
        }

        gCurrentLogLevel = logLevel;
        NativeLoggerSetLogLevel(logLevel.ordinal());
    }

    public static void trace(String format, Object... args) {
        log(LogLevel.Trace, format, args);
    }

    public static void warning(String format, Object... args) {
        log(LogLevel.Warning, format, args);
    }

    private static LogLevel gCurrentLogLevel = LogLevel.Debug;
    private static boolean gIsLogEnabled = true;

    /**
     * Ordinals are both the filter order and the ints passed to native code, so reordering the
     * constants changes their meaning on both sides.
     */
    public enum LogLevel {
        Trace,
        Debug,
        Info,
        Warning,
        Error,
        Critical,
        Off
    }

    private static native void NativeLog(int logLevel, String content);

    private static native void NativeLoggerDeinitialize();

    private static native void NativeLoggerInitialize(String logDir, float logSizeLimitInMB, String logFileNamePrefix);

    private static native void NativeLoggerSetLogEnabled(boolean logEnabled);

    private static native void NativeLoggerSetLogLevel(int logLevel);

    private static native void NativeReportLog(String content, int logLevel);
}
