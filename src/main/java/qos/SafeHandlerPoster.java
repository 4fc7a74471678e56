/*
 * Posts runnables to an Android Handler without letting failures escape. Errors while posting are
 * logged with the tag, and errors inside a task are discarded. The handler is created on the first
 * post, either on a supplied Looper or on a HandlerThread named by the tag and started once, and
 * is reused for every later post.
 */
package qos;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class SafeHandlerPoster {

    public HandlerThread handlerThread;
    public Handler handler;
    public Looper looper;
    public String tag;

    /**
     * A null tag keeps the empty default, which then also names the HandlerThread created on the
     * first post.
     */
    public SafeHandlerPoster(String tag) {
        this.looper = null;
        this.tag = "";
        this.handlerThread = null;
        this.handler = null;
        if (tag != null) {
            this.tag = tag;
        }
    }

    /**
     * With a null looper the first post falls back to creating its own thread, named with the
     * empty tag.
     */
    public SafeHandlerPoster(Looper looper) {
        this.tag = "";
        this.handlerThread = null;
        this.handler = null;
        this.looper = looper;
    }

    public void postSafely(Runnable runnable) {
        try {
            postOnHandler(runnable, 0);
        } catch (Throwable tr) {
            TouchLogger.error(String.format("postSafely %s, exception:%s", this.tag, tr));
        }
    }

    public void postSafelyDelayed(Runnable runnable, int delay) {
        try {
            postOnHandler(runnable, delay);
        } catch (Throwable tr) {
            TouchLogger.error(String.format("postSafely %s, exception:%s", this.tag, tr));
        }
    }

    // Lazily creates the handler, on the given looper or on an own thread
    public final void postOnHandler(Runnable runnable, int delayMills) {
        // The outer check skips the lock once a handler exists; the inner check stops two
        // concurrent first posts from each creating a thread and a handler.
        if (this.handler == null) {
            synchronized (this) {
                if (this.handler == null) {
                    if (this.looper != null) {
                        this.handler = new Handler(this.looper);
                    } else {
                        if (this.handlerThread == null) {
                            this.handlerThread = new HandlerThread(this.tag);
                            this.handlerThread.start();
                        }
                        // getLooper waits until the started thread has prepared its looper, which
                        // is why the thread is started first.
                        this.handler = new Handler(this.handlerThread.getLooper());
                    }
                }
            }
        }
        // A delay of zero or less posts at once; 500 queues the task to run about 500 ms later.
        if (delayMills > 0) {
            this.handler.postDelayed(wrapSafely(runnable), (long) delayMills);
        } else {
            this.handler.post(wrapSafely(runnable));
        }
    }

    // Swallows anything the task throws
    public static Runnable wrapSafely(final Runnable runnable) {
        // Each post wraps the task anew, so removing callbacks by the original runnable would not
        // match the queued wrapper.
        return new Runnable() {

            @Override // java.lang.Runnable
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable th) {
                }
            }
        };
    }
}
