/*
 * Holds global engine status in static fields: readiness, pause and lifecycle flags, an error
 * code, a last result and a request counter. Every field is volatile or atomic, so any thread sees
 * updates without taking a lock.
 */
package qos;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class EngineState {

    public static volatile boolean ready = true;

    public static final AtomicInteger requestCounter = new AtomicInteger(0);

    public static volatile boolean paused = false;

    public static volatile boolean starting = false;
    public static volatile boolean stopping = false;
    public static volatile boolean stopped = false;
    public static volatile int errorCode = 0;

    public static volatile int lastResult = -100;

    /**
     * Restores the default values but leaves starting and stopping untouched; those two change
     * only through the synchronized setters below.
     */
    public static void resetState() {
        stopped = false;
        errorCode = 0;
        ready = true;
        paused = false;
        lastResult = -100;
        requestCounter.set(0);
    }

    public static synchronized void setStopping(boolean v) {
        stopping = v;
    }

    public static synchronized void setStarting(boolean v) {
        starting = v;
    }

    public static synchronized boolean isStopping() {
        return stopping;
    }

    public static synchronized boolean isStarting() {
        return starting;
    }

}
