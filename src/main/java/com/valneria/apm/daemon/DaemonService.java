package com.valneria.apm.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valneria.apm.jni.TApmNativeHelper;

import java.io.File;
import java.util.Random;

import logging.AppLogger;

/**
 * Bound service whose binder answers IMonitorService calls. Each creation starts the native daemon
 * setup.
 */
public class DaemonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.info("DaemonService -> onBind");
        return this.binder;
    }

    @Override
    public void onCreate() {
        AppLogger.info("DaemonService -> onCreate, Thread: " + Thread.currentThread().getName());
        super.onCreate();
        Thread thread = new Thread() {
            @Override
            public void run() {
                File file = DaemonService.this.getDir("indicators", Context.MODE_PRIVATE);
                // The argument order mirrors ResidentService: here the "_d" files are this side's
                // own and the "_p" files are the peer's. Keep both services in step.
                TApmNativeHelper.nativeDaemonInit(new File(file, "indicator_d").getAbsolutePath(), new File(file, "indicator_p").getAbsolutePath(), new File(file, "observer_d").getAbsolutePath(), new File(file, "observer_p").getAbsolutePath());
            }
        };
        // Native init runs on its own thread, so onCreate returns without waiting for it.
        thread.start();
    }

    @Override
    public void onDestroy() {
        AppLogger.info("DaemonService -> onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate this service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.info("DaemonService -> onUnbind");
        // Returning false means later binds never get onRebind.
        return false;
    }

    public final Random random = new Random();

    public IMonitorService.Stub binder = new IMonitorService.Stub() {
        @Override
        public int getRandomInt() {
            return random.nextInt();
        }

        @Override
        public void recordIndicator(int type, long pid, boolean isJava, float high, double value, String extra) {
        }
    };
}
