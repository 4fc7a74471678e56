/*
 * Runs GET and POST requests on a four-thread pool and reports each result to native code from the
 * frame loop. start registers a connection under a new id and submits it to the executor. The
 * handler's handleMessage casts each message's object to a connection and queues it in finished.
 * updateBeforeFrame drains that queue, matches each connection back to its id by identity, removes
 * the entry and calls nOnRequestFinished, so results reach the engine only as often as
 * updateBeforeFrame runs.
 */
package com.sellerex.titan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the engine's HTTP requests on worker threads. A finished NativeHTTPConnection comes back
 * through the main thread's handler and is handed to the engine in the next updateBeforeFrame.
 */
public class NativeHTTPClientManager {
    public static NativeHTTPClientManager instance;

    /**
     * At most four requests run at once; further ones wait in the executor's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    public final Map<Integer, NativeHTTPConnection> requests = new ConcurrentHashMap<>();
    public final ConcurrentLinkedQueue<NativeHTTPConnection> finished = new ConcurrentLinkedQueue<>();
    /**
     * Ids start at 1 and rise by one per request, so the first request gets 1 and the next gets 2.
     */
    public final AtomicInteger nextRequestId = new AtomicInteger(1);
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            finished.add((NativeHTTPConnection) message.obj);
        }
    };

    /**
     * Created on the first call; synchronized so that concurrent first calls still share one
     * instance.
     */
    public static synchronized NativeHTTPClientManager getInstance() {
        if (instance == null) {
            instance = new NativeHTTPClientManager();
        }
        return instance;
    }

    /**
     * With a target path the body is saved to that file (checked against expectedSha1 when it is
     * not empty); otherwise it is kept in memory.
     */
    public int startGet(String url, String timestamp, String expectedSha1, String targetPath) {
        NativeHTTPConnection connection = new NativeHTTPConnection(handler, expectedSha1, targetPath);
        connection.prepareGet(url, timestamp);
        return start(connection);
    }

    public int startPost(String url, byte[] body, String timestamp) {
        NativeHTTPConnection connection = new NativeHTTPConnection(handler, "", "");
        connection.preparePost(url, body, timestamp);
        return start(connection);
    }

    public int start(NativeHTTPConnection connection) {
        // The id is put into requests before the task is submitted, so even a request that
        // finishes at once is found there when its result is drained.
        int requestId = nextRequestId.getAndIncrement();
        requests.put(requestId, connection);
        executor.execute(connection);
        return requestId;
    }

    public void updateBeforeFrame() {
        NativeHTTPConnection connection;
        // Polls until the queue is empty, so every result queued before or during this loop is
        // delivered in this call.
        while ((connection = finished.poll()) != null) {
            // Connections are matched by identity, not equals. The entry is removed before native
            // code is told, so each id is reported once.
            for (Map.Entry<Integer, NativeHTTPConnection> entry : requests.entrySet()) {
                if (entry.getValue() == connection) {
                    requests.remove(entry.getKey());
                    // The status object's code and the HTTP response code are passed separately,
                    // with the received bytes.
                    nOnRequestFinished(entry.getKey(), connection.getStatus().getCode(), connection.getResponseCode(), connection.getReceivedData());
                }
            }
        }
    }

    public static native void nOnRequestFinished(int requestId, int status, int responseCode, byte[] data);
}
