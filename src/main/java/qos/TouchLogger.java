/*
 * Static logging filtered by level. Each line goes either to native code through MnaJniWrapper or
 * to logcat, as nativeLog chooses, and a separate listener hook is available. The level starts at
 * 0, so nothing is logged until setLevel is given a value from 1 to 8.
 */
package qos;

import android.util.Log;

import com.tencent.mna.base.jni.MnaJniWrapper;

/**
 * Only static members are shown, so the class is used without creating instances.
 */
public abstract class TouchLogger {
    /**
     * True by default, so lines go to native code unless this is set to false.
     */
    public static boolean nativeLog = true;
    public static String tag = "MNA";
    public static int level = 0;
    /**
     * notifyListener does nothing while this is null; the level checks do not apply to it.
     */
    public static LogListener listener;
    public static void setLevel(int level) {
        // Levels outside 0..8 fall back to 0. Level 0 silences every method below, since each one
        // requires level > 0.
        TouchLogger.level = level < 0 || level > 8 ? 0 : level;
    }

    /**
     * Applies no level check itself; the filtered methods call it only after their own checks.
     */
    public static void println(int level, String tag, String msg) {
        if(nativeLog){
            MnaJniWrapper.logNative(level, tag, msg);
        }else{
            Log.println(level, tag, msg);
        }
    }

    public static void debug(String msg) {
        // Lower levels let more messages through: at level 3 all four print, at 5 only warn and
        // error print, and at 6 only error prints.
        if (TouchLogger.level > 0 && TouchLogger.level <= 3) {
            println(Log.DEBUG, tag, msg);
        }
    }

    public static void error(String msg) {
        // Error has the widest range, levels 1 through 6; levels 7 and 8 pass none of the four
        // checks.
        if (TouchLogger.level > 0 && TouchLogger.level <= 6) {
            println(Log.ERROR, tag, msg);
        }
    }

    public static void info(String msg) {
        if (TouchLogger.level > 0 && TouchLogger.level <= 4) {
            println(Log.INFO, tag, msg);
        }
    }

    public static void notifyListener(String log){
        if(listener != null){
            listener.onLog(log);
        }
    }

    public static void warn(String msg) {
        if (TouchLogger.level > 0 && TouchLogger.level <= 5) {
            println(Log.WARN, tag, msg);
        }
    }

    public static int getLevel() {
        return level;
    }

    public interface LogListener {

        void onLog(String log);
    }
}
