/*
 * Measures round-trip delay to a LAN host on a pool thread and reports each result. startPing
 * picks the host from the local IP and the configured ping target, and submitPingTask wraps the
 * arguments in a PingTask. The task pings and turns the outcome into a code. It then posts a
 * PingNotifyTask to the main thread for the observer and Unity, and calls report. reportPingResult
 * sends at most GameConfig.getPingLimit() reports in all, counted in the shared static pingCount.
 */
package qos;

import com.tencent.mna.PingObserver;
import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.report.ReportType;
import com.tencent.mna.base.report.ReporterFactory;
import com.tencent.mna.base.utils.EmulatorDetector;
import com.tencent.mna.base.utils.FeatureSwitch;
import com.tencent.mna.base.utils.NetworkChangeReceiver;
import com.tencent.mna.base.utils.PingTraceUtils;

public abstract  class PingReporter {


    /**
     * Counts the reports sent so far. It only grows here, so once it reaches the limit every later
     * report is dropped.
     */
    public static int pingCount = 0;

    /**
     * Arguments are passed on by position, so retryCount becomes the task's ping count, ttl its
     * pkgTimeout and extra its callFrom.
     */
    public static void startPing(final String tag, final int interval, final int retryCount, final int ttl, final boolean check, final int extra) {
        PingReporter.submitPingTask(PingTraceUtils.findInnerLanLastHop(RouterState.getLocalIp(), GameConfig.getPingTarget()), tag, interval, retryCount, ttl, check, extra);
    }

    public static void report(String tag, String host, int interval, int pkgTimeout, int errCode, String detail, int callFrom, long pingTime, int firstNet) {
        reportPingResult(tag, host, interval, pkgTimeout, errCode, detail, callFrom, pingTime, firstNet);
    }

    /**
     * With a limit of 3, the first three calls send reports with count_total 1, 2 and 3, and the
     * fourth only logs and returns.
     */
    public static void reportPingResult(String tag, String host, int interval, int pkgTimeout, int errCode, String detail, int callFrom, long pingTime, int firstNet){
        int limit = GameConfig.getPingLimit();
        int count;
        // Read, checked and raised under one lock, so reports from several pool threads each take
        // their own slot.
        synchronized (PingReporter.class) {
            count = pingCount;
            if (count >= limit) {
                TouchLogger.debug("getPingResult ino_ping_p count:" + pingCount + " exceed control max " + limit);
                return;
            }
            count++;
            pingCount = count;
        }

        // The report is built outside the lock, so reports from different threads may go out in a
        // different order than their count_total values.
        SessionApi session = ReporterFactory.create(ReportType.PING);
        String devId = EmulatorDetector.getDeviceId(AppContextHolder.getContext(), GameConfig.getDeviceSeed());
        // Each value passes through String.valueOf, so a null host or tag is sent as the text
        // "null" rather than failing.
        session.withParams("devid", devId)
                .withParams("devkey", String.valueOf(EmulatorDetector.computeDevKey(devId)))
                .withParams("ex_client_ip", String.valueOf(GameConfig.getExClientIp()))
                .withParams("first_net", String.valueOf(firstNet))
                .withParams("end_net", String.valueOf(FeatureSwitch.getNetworkType(AppContextHolder.getContext())))
                .withParams("mnaver", QosConfig.getVersionName())
                .withParams("gamever", String.valueOf(EmulatorDetector.getGameVersion(AppContextHolder.getContext())))
                .withParams("openid", String.valueOf(RouterState.secondaryTag))
                .withParams("ping_report", String.valueOf(limit))
                .withParams("ip", String.valueOf(host))
                .withParams("ping_time", String.valueOf(pingTime))
                .withParams("tag", String.valueOf(tag))
                .withParams("interval", String.valueOf(interval))
                .withParams("pkg_timeout", String.valueOf(pkgTimeout))
                .withParams("count_total", String.valueOf(count))
                .withParams("init_time", String.valueOf(AppContextHolder.getInitTime()))
                .withParams("call_from", String.valueOf(callFrom))
                .withParams("thread_name", Thread.currentThread().getName())
                .withParams("ping_detail", formatDetail(host, errCode, detail))
                .withParams("hardware_os", EmulatorDetector.getHardwareOs())
                .stop();
    }

    public static String formatDetail(String host, int errCode, String detail) {
        try {
            return host + "#" + errCode + "#" + detail;
        } catch (Exception e) {
            return "";
        }
    }

    public static void submitPingTask(final String host, final String tag, final int interval, final int retryCount, final int ttl, final boolean check, final int extra) {
        ThreadPools.executeOnPool(new PingTask(check, host, retryCount, interval, ttl, tag, extra));
    }

    static class PingTask implements Runnable {
        private final boolean checkNetwork;
        private final String host;
        private final int count;
        private final int interval;
        private final int pkgTimeout;
        private final String tag;
        private final int callFrom;

        /**
         * count, interval and pkgTimeout go unchanged to PingTraceUtils.ping, while tag, host and
         * callFrom only label the notification and the report.
         */
        public PingTask(boolean checkNetwork, String host, int count, int interval, int pkgTimeout, String tag, int callFrom) {
            this.checkNetwork = checkNetwork;
            this.host = host;
            this.count = count;
            this.interval = interval;
            this.pkgTimeout = pkgTimeout;
            this.tag = tag;
            this.callFrom = callFrom;
        }

        @Override
        public void run() {
            try {
                // The start time is taken before the ping, so any network change recorded after
                // this moment marks the result as unreliable.
                long start = System.currentTimeMillis();
                int firstNet = FeatureSwitch.getNetworkType(AppContextHolder.getContext());
                String detailStr = "";
                int errCode = 0;
                // With checking on and no network at the start, no ping is sent, and the result is
                // code -7 with an empty detail string.
                if (checkNetwork && FeatureSwitch.isNoNetwork(firstNet)) {
                    errCode = -7;
                } else {
                    PingTraceUtils.PingResult result = PingTraceUtils.ping(host, count, interval, pkgTimeout);
                    int latestNet = FeatureSwitch.getNetworkType(AppContextHolder.getContext());
                    detailStr = result.joinDelays();
                    // The result stands only when the network type is unchanged and no change was
                    // recorded after start. Otherwise the code is -102, though detail still holds
                    // the measured delays.
                    if (latestNet == firstNet && NetworkChangeReceiver.getLastChangeTime() <= start) {
                        errCode = Math.min(result.avgDelay, 0);
                    } else {
                        errCode = -102;
                    }
                }

                // The notification is posted before report is called, so it goes out even when the
                // report limit has already been reached.
                ThreadPools.postMain(new PingNotifyTask(this, errCode, detailStr));
                PingReporter.report(tag, host, interval, pkgTimeout, errCode, detailStr, callFrom, start, firstNet);
            } catch (Exception e) {
                TouchLogger.error("getPingResult exception:" + e);
            }
        }

        /**
         * Runs on the main thread and delivers one ping outcome to the log and Unity as a
         * "%%"-separated string, and to the registered observer as separate fields.
         */
        static class PingNotifyTask implements Runnable {
            private final int code;
            private final String detail;
            private final PingTask task;

            public PingNotifyTask(PingTask task, int code, String detail) {
                this.task = task;
                this.code = code;
                this.detail = detail;
            }

            @Override
            public void run() {
                // Nothing is logged or sent while notifications are disabled.
                if (AppContextHolder.isNotifyEnabled()) {
                    String str = "OnPingNotify:" + task.tag + "%%" + code + "%%" + task.host + "%%" + detail;
                    TouchLogger.debug(str);

                    if (detail != null) {
                        PingObserver observer = AppContextHolder.getPingObserver();
                        // The observer is optional, and Unity gets the string whether or not an
                        // observer is registered.
                        if (observer != null)
                            observer.OnPingNotify(task.tag, code, task.host, detail);

                        MnaJniWrapper.sendToUnity(str);
                    }
                }
            }
        }
    }
}
