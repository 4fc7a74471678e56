package com.valneria.apm.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valneria.apm.jni.TApmNativeHelper;

import java.io.File;
import java.util.Random;

import logging.AppLogger;

/**
 * Peer of DaemonService. It starts the same native daemon with the file roles swapped.
 */
public class ResidentService extends Service {
    public static boolean started = false;

    /**
     * This binder is empty, so binding gives the client a handle with no callable methods.
     */
    public class ResidentBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.info("ResidentService -> onBind, Thread: " + Thread.currentThread().getName());
        if (!started) {
            started = true;
            // Native init runs on its own thread, so onBind returns the binder without waiting.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    File file = ResidentService.this.getDir("indicators", Context.MODE_PRIVATE);
                    // This mirrors DaemonService: here the "_p" files are this side's own and the
                    // "_d" files are the peer's.
                    TApmNativeHelper.nativeDaemonInit(new File(file, "indicator_p").getAbsolutePath(), new File(file, "indicator_d").getAbsolutePath(), new File(file, "observer_p").getAbsolutePath(), new File(file, "observer_d").getAbsolutePath());
                }
            };
            thread.start();
        }
        return this.binder;
    }

    @Override
    public void onCreate() {
        AppLogger.info("ResidentService -> onCreate, Thread: " + Thread.currentThread().getName());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLogger.warn("ResidentService onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate this service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.warn("ResidentService onUnbind");
        return false;
    }

    public final Random random = new Random();

    public ResidentBinder binder = new ResidentBinder();
}
