/*
 * Central registry of worker threads: one bounded pool plus named handler posters for main,
 * background, transport, speed-test, upload and other tasks. init builds them once. Each post or
 * execute helper silently drops its task while its target is still null, so tasks sent before init
 * are lost. The main handler binds to the looper chosen when init first runs.
 */
package qos;

import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadPools {

    // region 线程池和逻辑
    public static SafeHandlerPoster mainHandler = null;

    public static SafeHandlerPoster bgHandler = null;

    public static SafeHandlerPoster kartinHandler = null;

    public static volatile SafeHandlerPoster pingUploadHandler = null;

    public static volatile SafeHandlerPoster touchUploadHandler = null;

    public static SafeHandlerPoster speedtestHandler = null;

    public static volatile SafeHandlerPoster superAssistHandler = null;

    public static volatile SafeHandlerPoster transportHandler = null;

    /**
     * Shared queue bounded to 128 pending tasks; the executor adds threads beyond the five core
     * ones only when this queue is full.
     */
    public static LinkedBlockingQueue taskQueue = new LinkedBlockingQueue(128);

    public static boolean initialized = false;
    /**
     * Thread names run mna-pool-1, mna-pool-2 and onward for the life of the process.
     */
    public static ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger nextId = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("mna-pool-" + nextId.getAndIncrement());
            return thread;
        }
    };
    public static volatile ThreadPoolExecutor executor = null;
    // endregion

    public static synchronized boolean init() {
        // Synchronized, so concurrent callers set things up only once; later calls return true at
        // once without touching anything.
        if (initialized) {
            return true;
        }
        // Five core threads, six at most, and idle threads are kept 5000 ms. When the queue is
        // full and all six threads are busy, execute rejects the task with
        // RejectedExecutionException under the default policy.
        executor = new ThreadPoolExecutor(5, 6, 5000L, TimeUnit.MILLISECONDS, taskQueue, threadFactory);
        // Lets even core threads exit after 5 seconds idle, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);

        // Each handler is created only if it is still null, so a handler assigned before init is
        // kept.
        if (bgHandler == null) {
            bgHandler = new SafeHandlerPoster("mna-bg");
        }
        if (kartinHandler == null) {
            kartinHandler = new SafeHandlerPoster("mna-kartin");
        }
        if (speedtestHandler == null) {
            speedtestHandler = new SafeHandlerPoster("mna-tcp-speedtest");
        }
        if (pingUploadHandler == null) {
            pingUploadHandler = new SafeHandlerPoster("mna-ping-upload");
        }
        if (touchUploadHandler == null) {
            touchUploadHandler = new SafeHandlerPoster("mna-touch-upload");
        }
        if (transportHandler == null) {
            transportHandler = new SafeHandlerPoster("mna-transport");
        }
        if (superAssistHandler == null) {
            superAssistHandler = new SafeHandlerPoster("mna-super-assist");
        }
        if (mainHandler == null) {
            // Prefer the Unity main thread's looper when initialised from it
            Looper looper = Looper.myLooper();
            // myLooper is null on threads without a looper; the name test ignores case.
            if (looper != null && looper.getThread() != null && "UnityMain".equalsIgnoreCase(looper.getThread().getName())) {
                mainHandler = new SafeHandlerPoster(looper);
                TouchLogger.debug("EngineHandler UnityMainThread");
            } else {
                mainHandler = new SafeHandlerPoster(Looper.getMainLooper());
                TouchLogger.debug("EngineHandler AndroidMainThread");
            }
        }
        // Set last, inside the lock, so isInitialized reports true only after the executor and
        // every handler exist.
        initialized = true;
        return true;
    }

    public static void postMain(Runnable r) {
        if (mainHandler != null) {
            mainHandler.postSafely(r);
        }
    }

    public static void postBg(Runnable r) {
        if (bgHandler != null) {
            bgHandler.postSafely(r);
        }
    }

    public static void postTransport(Runnable r) {
        if (transportHandler != null) {
            transportHandler.postSafely(r);
        }
    }

    public static void postSpeedtest(Runnable r) {
        if (speedtestHandler != null) {
            speedtestHandler.postSafely(r);
        }
    }

    public static void postSuperAssist(Runnable r) {
        if (superAssistHandler != null) {
            superAssistHandler.postSafely(r);
        }
    }

    public static void executeOnPool(Runnable r) {
        if (executor != null) {
            // Unlike the post helpers, this runs on the shared executor, so tasks may run in
            // parallel on up to six threads.
            executor.execute(SafeHandlerPoster.wrapSafely(r));
        }
    }

    public static void postKartin(Runnable r) {
        if (kartinHandler != null) {
            kartinHandler.postSafely(r);
        }
    }

    public static void postPingUpload(Runnable r) {
        if (pingUploadHandler != null) {
            pingUploadHandler.postSafely(r);
        }
    }

    public static void postTouchUpload(Runnable r) {
        if (touchUploadHandler != null) {
            touchUploadHandler.postSafely(r);
        }
    }

    public static void postTouchUploadDelayed(Runnable r, int delay) {
        if (touchUploadHandler != null) {
            touchUploadHandler.postSafelyDelayed(r, delay);
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

}
