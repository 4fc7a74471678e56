/*
 * Writes info and warning lines to logcat, all under the fixed tag Titan.
 */
package logging;

import android.util.Log;

/**
 * The app's log for its services.
 */
public class AppLogger {
    public static final String TAG = "Titan";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
