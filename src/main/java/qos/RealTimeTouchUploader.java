/*
 * Sends one JSON record of frame timing per call through a GameValueUploader, using the same task
 * queue as the touch file upload. init creates the client once, upload builds and sends records,
 * and release closes the client. The volatile port is the on/off gate checked on callers' threads;
 * client, lastDelay and deviceId are touched only inside queued tasks. Each record carries, as
 * lastdelay, the value the previous send returned.
 */
package qos;

import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.utils.EmulatorDetector;

import org.json.JSONObject;

public abstract class RealTimeTouchUploader {

    public static GameValueUploader client = null;
    public static volatile int port = 0;
    /**
     * -10000 marks that nothing has been sent yet; each new client resets it.
     */
    public static int lastDelay = -10000;
    public static String deviceId = "";

    public static void init(final String ip, final int port) {
        RealTimeTouchUploader.port = port;
        ThreadPools.postTouchUpload(new Runnable() {
            @Override
            public void run() {
                // A second init while a client exists changes nothing beyond the port set above.
                if (client == null) {
                    client = new GameValueUploader(MnaJniWrapper.getFd(300), ip, port);
                    // Set again here, since a release task queued before this one clears it.
                    RealTimeTouchUploader.port = port;

                    lastDelay = -10000;
                    deviceId = String.valueOf(EmulatorDetector.getSessionTime(AppContext.getContext(), true));
                    TouchLogger.debug("RealTimeTouchUpload init with ip:" + ip + ", port:" + port);
                }
            }
        });
    }

    public static void upload(final String firstFrameId, final String frameTimes) {
        // Calls before init or after release are dropped without queueing.
        if (port == 0) {
            TouchLogger.debug("RealTimeTouchUpload upload failed for port 0");
            return;
        }
        ThreadPools.postTouchUpload(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("lastdelay", lastDelay);
                        json.put("stime", String.valueOf(System.currentTimeMillis()));
                        json.put("appid", ServerConfig.region);
                        json.put("pvpid", ServerConfig.vipSessionId);
                        json.put("devid", deviceId);
                        json.put("FirstFrameID", String.valueOf(firstFrameId));
                        json.put("FrameTimes", String.valueOf(frameTimes));
                        json.put("openid", ServerConfig.secondaryTag);

                        String jsonStr = json.toString();
                        // The return value becomes lastdelay in the next record. Any exception,
                        // including one from building the JSON, skips the send silently and leaves
                        // lastDelay unchanged.
                        int delay = client.uploadValue(500, jsonStr);
                        lastDelay = delay;
                        TouchLogger.debug("RealTimeTouchUpload upload delay:" + delay + ", len:" + jsonStr.length() + ", json:" + jsonStr);
                    } catch (Exception ignore) {
                    }
                }
            }
        });

    }

    public static void release() {
        // The port gate stops a release before init from queueing. A release task leaves port at 0
        // and the client null.
        if (port == 0) {
            TouchLogger.debug("RealTimeTouchUpload release failed for port 0");
            return;
        }
        ThreadPools.postTouchUpload(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    client.close();
                    client = null;
                    port = 0;
                    TouchLogger.debug("RealTimeTouchUpload release");
                }
            }
        });
    }
}
