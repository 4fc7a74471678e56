/*
 * Tracks the device thermal status from API 29 and, from API 30, can poll a thermal headroom
 * forecast on a background schedule. A lazily created singleton holds the launch and foreground
 * status values. init records the status at launch and registers a PowerManager listener that
 * updates those maxima and the ranges of named sessions, kept in a map locked on itself.
 * startSession and endSession bracket one measurement by ID. For forecasts, initThermalPrediction
 * must run before startPrediction, since it creates the scheduler and sets the interval and
 * horizon; each run stores getThermalHeadroom's value and posts it to the main thread for the
 * native updatePrediction. deinitThermalPrediction cancels the task and shuts the scheduler down.
 */
package com.sellerex.titan;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThermalMonitor
{
    public static ThermalMonitor instance;

    public static class Session
    {
        /**
         * Lowest status seen since the session started; the listener only ever lowers it.
         */
        public int minStatus;
        public int maxStatus;
        public int statusAtStart;

        /**
         * Reads the current status once so all three fields start equal; below API 29 that read
         * gives -1.
         */
        public Session(Context context)
        {
            minStatus = getCurrentThermalStatus(context);
            maxStatus = minStatus;
            statusAtStart = minStatus;
        }
    }

    public static class SessionResult
    {
        public boolean success;
        public int minStatus;
        public int maxStatus;
        public int statusAtStart;
        public int statusAtEnd;
    }

    public static class PredictionResult
    {
        public long nanosecondsSincePrediction;
        public float prediction;
        public boolean success;
    }

    /**
     * System.nanoTime of the last forecast, or -1 before any; startPrediction uses it to space a
     * restart from the previous run.
     */
    public long predictionTime = -1;
    /**
     * NaN until the first forecast completes, and again after deinitThermalPrediction.
     */
    public float prediction = Float.NaN;
    public int forecastTimeSeconds = -1;
    public int forecastIntervalSeconds = -1;
    public long appLaunchTime;
    public int appLaunchThermalStatus = -1;
    public int foregroundThermalStatus = -1;
    /**
     * init leaves this at -1, so it stays -1 until the listener reports a status.
     */
    public int maxThermalStatusSinceForegrounded = -1;
    public int maxThermalStatusSinceLaunched = -1;
    /**
     * Keyed by caller-supplied session ID. Both the listener and the session methods touch it, so
     * every access locks on the map.
     */
    public final Map<String, Session> sessions;

    public PowerManager powerManager;
    public ScheduledExecutorService scheduler;
    /**
     * Handle of the repeating forecast job; null or cancelled means no forecast is running.
     */
    public ScheduledFuture task;

    public ThermalMonitor()
    {
        sessions = new HashMap<>();
        powerManager = null;
    }

    /**
     * Synchronized so concurrent first calls share a single instance.
     */
    public static synchronized ThermalMonitor getInstance()
    {
        if (instance == null)
            instance = new ThermalMonitor();
        return instance;
    }

    /**
     * Does nothing below API 29, leaving the status fields at their -1 defaults and registering no
     * listener.
     */
    public void init(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            appLaunchTime = System.nanoTime();
            // All three fields start from one read of the current status.
            maxThermalStatusSinceLaunched = foregroundThermalStatus = appLaunchThermalStatus = getCurrentThermalStatus(context);
            // Later changes raise the maxima and widen every open session's range.
            powerManager.addThermalStatusListener(status ->
            {
                maxThermalStatusSinceLaunched = Math.max(maxThermalStatusSinceLaunched, status);
                maxThermalStatusSinceForegrounded = Math.max(maxThermalStatusSinceForegrounded, status);
                synchronized (sessions)
                {
                    for (Session session : sessions.values())
                    {
                        session.minStatus = Math.min(session.minStatus, status);
                        session.maxStatus = Math.max(session.maxStatus, status);
                    }
                }
            });
        }
    }

    /**
     * A duplicate ID keeps the existing session and its start values rather than restarting it.
     */
    public void startSession(Context context, String sessionID)
    {
        synchronized (sessions)
        {
            if (!sessions.containsKey(sessionID))
            {
                Session session = new Session(context);
                sessions.put(sessionID, session);
            }
        }
    }

    /**
     * An unknown or already ended ID gives success false with every status left at 0. The end
     * status is read after the lock is released.
     */
    public SessionResult endSession(Context context, String sessionID)
    {
        SessionResult sessionResult = new SessionResult();

        Session session;
        synchronized (sessions)
        {
            session = sessions.remove(sessionID);
        }

        if (session != null)
        {
            sessionResult.success = true;
            sessionResult.minStatus = session.minStatus;
            sessionResult.maxStatus = session.maxStatus;
            sessionResult.statusAtStart = session.statusAtStart;
            sessionResult.statusAtEnd = getCurrentThermalStatus(context);
        }
        else
        {
            sessionResult.success = false;
        }
        return sessionResult;
    }

    public static boolean isThermalStatusAvailable()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Returns -1 below API 29, which thermalStatusToString reports as "not available"; a missing
     * power service is reported as THERMAL_STATUS_NONE.
     */
    public static int getCurrentThermalStatus(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            PowerManager powerManager = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                return powerManager.getCurrentThermalStatus();
            else
                return android.os.PowerManager.THERMAL_STATUS_NONE;
        }
        return -1;
    }

    public static String thermalStatusToString(int status)
    {
        switch (status)
        {
            case -1:
                return "not available";
            case PowerManager.THERMAL_STATUS_NONE:
                return "none";
            case PowerManager.THERMAL_STATUS_LIGHT:
                return "light";
            case PowerManager.THERMAL_STATUS_MODERATE:
                return "moderate";
            case PowerManager.THERMAL_STATUS_SEVERE:
                return "severe";
            case PowerManager.THERMAL_STATUS_CRITICAL:
                return "critical";
            case PowerManager.THERMAL_STATUS_EMERGENCY:
                return "emergency";
            case PowerManager.THERMAL_STATUS_SHUTDOWN:
                return "shutdown";
            default:
                return "unknown";
        }
    }

    /**
     * Values returned by getThermalPredictionStatus.
     */
    public static final int THERMAL_PREDICTION_NOT_AVAILABLE = 0;
    public static final int THERMAL_PREDICTION_NOT_INITIALIZED = 1;
    public static final int THERMAL_PREDICTION_INITIALIZED = 2;
    public static final int THERMAL_PREDICTION_ONGOING = 3;

    /**
     * A null scheduler means initThermalPrediction has not run or deinitThermalPrediction has run
     * since.
     */
    public int getThermalPredictionStatus()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            if (scheduler == null)
                return THERMAL_PREDICTION_NOT_INITIALIZED;
            else if (task != null && !task.isCancelled())
                return THERMAL_PREDICTION_ONGOING;
            else
                return THERMAL_PREDICTION_INITIALIZED;
        }
        return THERMAL_PREDICTION_NOT_AVAILABLE;
    }

    /**
     * Both values are clamped to at least 10 seconds, so 3 becomes 10 and 30 stays 30. A repeat
     * call keeps the existing scheduler. A running task keeps the period it was scheduled with,
     * but it reads the new horizon on its next run.
     */
    public void initThermalPrediction(Context context, int predictionIntervalSeconds, int predictionTimeSeconds)
    {
        final String THREAD_NAME = "ThermalMonitorThread";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            if (powerManager == null)
            {
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            }

            forecastIntervalSeconds = Math.max(predictionIntervalSeconds, 10);
            forecastTimeSeconds = Math.max(predictionTimeSeconds, 10);

            if (scheduler == null)
            {
                // setThreadPriority applies to the calling thread, so it is set inside the new
                // thread before the scheduler's work runs.
                scheduler = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r ->
                {
                    Thread thread = new Thread(() ->
                    {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    });
                    thread.setName(THREAD_NAME);
                    return thread;
                });
            }
        }
    }

    /**
     * Stops the task before shutting down the scheduler. predictionTime is kept, so a later start
     * still respects the spacing from the last forecast.
     */
    public void deinitThermalPrediction()
    {
        stopPrediction();
        if (scheduler != null)
            scheduler.shutdown();
        scheduler = null;
        forecastTimeSeconds = -1;
        prediction = Float.NaN;
    }

    public void startPrediction()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // Returns early if a task is already running, so repeated calls never stack jobs.
            if (task != null && !task.isCancelled())
                return;

            long initialDelay = 0;
            if (predictionTime >= 0)
            {
                final long OVERRIDE_PREDICTION_TIME_NANOS = 10_000_000_000L;
                // Keeps at least 10 seconds between forecasts across a stop and start. If the last
                // forecast was 4 s ago, the delay is 6 s; if it was 12 s ago, the delay is 0.
                initialDelay = Math.max(OVERRIDE_PREDICTION_TIME_NANOS - (System.nanoTime() - predictionTime), 0);
            }

            // With a fixed delay, each interval is measured from the end of one run to the start
            // of the next. The interval is converted to nanoseconds in long arithmetic.
            task = scheduler.scheduleWithFixedDelay(() ->
            {
                predictionTime = System.nanoTime();
                prediction = powerManager.getThermalHeadroom(forecastTimeSeconds);
                // Delivers the stored forecast to updatePrediction on the main looper rather than
                // on the scheduler thread.
                new Handler(Looper.getMainLooper()).post(() -> updatePrediction(prediction));
            }, initialDelay, (long) forecastIntervalSeconds * 1_000_000_000L, TimeUnit.NANOSECONDS);
        }
    }

    public void stopPrediction()
    {
        if (task != null)
        {
            // Passing true interrupts a forecast in progress. Nulling the handle makes the status
            // read as INITIALIZED again.
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Implemented in native code through JNI; it receives each headroom forecast on the main
     * thread.
     */
    public native void updatePrediction(float prediction);
}
