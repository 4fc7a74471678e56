/*
 * Static helpers for running work on the Android main thread, resolving cache and files directory
 * paths, and reading an asset as UTF-8 text. callInMainThread runs the task right away when called
 * on the main thread, and otherwise posts it and returns at once, so callers off the main thread
 * cannot assume the work has finished.
 */
package com.rallaria.gamelet.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

class GameletUtil {
    public static void callInMainThread(@NonNull final Runnable runnable) {
        if (isInMainThread()) {
            runnable.run();
        } else {
            // A new Handler on the main looper is made per call; post only queues the task.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    public static String getExternalCacheDir(@NonNull Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and then the
        // internal cache directory is used instead.
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            return dir.getAbsolutePath();
        } else {
            return context.getCacheDir().getAbsolutePath();
        }
    }

    public static String getExternalFilesDir(@NonNull Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            return dir.getAbsolutePath();
        } else {
            // When external storage is unavailable this falls back to the internal cache
            // directory, not the internal files directory.
            return context.getCacheDir().getAbsolutePath();
        }
    }

    public static boolean isInMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Nullable
    public static String readAssetFile(Context context, String filename) {
        try {
            InputStream is = context.getAssets().open(filename);
            // The buffer size comes from the stream's available() count and is filled by a single
            // read call.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            return new String(buffer, Charset.forName("UTF-8"));
        } catch (IOException e) {
            // Failures are logged at Critical level and turned into a null result, so callers must
            // handle null.
            Logger.critical("readAssetFile failed, filename: %s, error: %s", filename, e.getMessage());
            return null;
        }
    }
}
