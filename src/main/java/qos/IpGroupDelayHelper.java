/*
 * Runs a group IP delay measurement through the native layer on a pool thread, then hands the
 * result JSON to an observer and to Unity on the main thread, and files a capped speed report from
 * the worker thread. The callFrom code decides which observer is notified, which message prefix is
 * used, whether Unity is told, and which CallControl caps the reports. The controls array is
 * shared state. getControl fills a slot lazily and refreshes its maxCount from SwitchConfig on
 * every call, reportSmobaSpeed raises its counters, and resetCounts clears the per-window count
 * while totalCount is left alone.
 */
package qos;

import com.tencent.mna.IpGroupDelaysObserver;
import com.tencent.mna.MNAManager;
import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.report.ReportType;
import com.tencent.mna.base.report.ReporterFactory;
import com.tencent.mna.base.utils.EmulatorDetector;
import com.tencent.mna.base.utils.FeatureSwitch;

public abstract class IpGroupDelayHelper {


    /**
     * Per-caller report budget: count is cleared by resetCounts, totalCount is not touched by
     * resetCounts, and maxCount is overwritten from SwitchConfig by getControl before each check.
     */
    public static class CallControl {
        public int count = 0;
        public int totalCount = 0;
        public int maxCount = 0;
    }

    /**
     * Indexed by callFrom 0 to 5; a slot stays null until getControl first sees that code, and
     * codes outside this range never get a slot.
     */
    public static final CallControl[] controls = new CallControl[6];

    // 按 originStr 中每项 "原值:新值"，将 ipPortGroup 中的 "原值:" 替换为 "新值:"
    public static String rewriteAddresses(String originStr, String ipPortGroup) {
        try {
            String[] infos = originStr.split(",");
            for (String info : infos) {
                int s = info.indexOf(":");
                // Items with no colon carry no mapping and are skipped.
                if (s < 0 || s >= info.length()) {
                    continue;
                }
                String ipSrc = info.substring(0, s + 1); // 原始 ip
                String ipDst = info.substring(s + 1) + ":"; // 要替换的 如: 2.2.2.2:
                if (ipPortGroup.startsWith(ipSrc)) { // 替换开头的 ip
                    ipPortGroup = ipPortGroup.replaceFirst(ipSrc, ipDst);
                } else { // 剩余的要带上逗号一起替换
                    ipPortGroup = ipPortGroup.replaceFirst("," + ipSrc, "," + ipDst);
                }
            }
        } catch (Exception e) {
            return "";
        }
        return ipPortGroup;
    }

    /**
     * Clears only the per-window count of slots already created, so reportSmobaSpeed can send up
     * to maxCount reports again while totalCount keeps the running sum.
     */
    public static void resetCounts() {
        for (CallControl control : controls) {
            if (control != null) {
                control.count = 0;
            }
        }
    }

    public static void measureIpGroupDelays(
            final String tag, final String ipPortGroup, final int interval, final int pkgTimeout,
            final int udpCount, final int proto, final int bindNetType, final int callFrom) {
        // The native call returns its JSON only when the measurement is done, so it runs inside
        // this task on a pool thread rather than on the caller's thread.
        final Runnable testTask = new Runnable() {
            @Override
            public void run() {
                try {
                    final long start = System.currentTimeMillis();
                    final String jsonRet = MnaJniWrapper
                            .getIpGroupDelaysWithBinding(ipPortGroup, interval, pkgTimeout, udpCount, proto, bindNetType);

                    // Delivery moves to the main thread, but the report below runs on the worker
                    // without waiting for it, so a report is filed even when jsonRet is null or
                    // the app context is not ready.
                    ThreadPools.postMain(new Runnable() {
                        @Override
                        public void run() {
                            // If the app context is not ready, the log, the observer call and the
                            // Unity message are all skipped.
                            if (!AppContext.isReady()) return;
                            // The message is prefix, tag, "%%", then the JSON; for callFrom 3 and
                            // tag "t1" it reads "OnGetIpGroupDelaysTCPNotify:t1%%" followed by the
                            // JSON.
                            String msgJson = getNotifyPrefix(callFrom) + tag + "%%" + jsonRet;
                            TouchLogger.debug(msgJson);
                            // A null result is only logged, never passed to the observer or Unity.
                            if (jsonRet == null) {
                                return;
                            }

                            IpGroupDelaysObserver obs = getObserver(callFrom);
                            if (obs != null) {
                                obs.OnGetIpGroupDelaysNotify(tag, jsonRet);
                            }
                            // callFrom 0 still reaches the MNAManager observer above but is kept
                            // away from Unity.
                            if (!isNotifyDisabled(callFrom)) {
                                MnaJniWrapper.sendToUnity(msgJson);
                            }
                        }
                    });
                    reportDelaySpeed(tag, ipPortGroup, interval, pkgTimeout, jsonRet, proto, bindNetType, callFrom, start);
                } catch (Exception e) {
                    TouchLogger.error("getIpGroupDelays exception:" + e);
                }
            }
        };
        // 6 = TCP
        if (proto == 6) {
            // TCP probes (protocol 6) go to the speed-test pool; every other protocol goes to the
            // Kartin pool.
            ThreadPools.postSpeedtest(testTask);
        } else {
            ThreadPools.postKartin(testTask);
        }
    }

    public static void reportSmobaSpeed(String tag, String ipPortGroup, int interval, int pkgTimeout,
                                         String jsonRet, int proto, int bindNetType, int callFrom, long start) {
        // getControl refreshes maxCount before this check, so a changed SwitchConfig limit applies
        // from this call on. A code with limit 0 is never reported because count starts at 0 and 0
        // >= 0 returns at once; this always holds for callFrom 0 and for any code outside 0 to 5.
        CallControl control = getControl(callFrom);
        if (control.count >= control.maxCount) {
            TouchLogger.debug("getIpGroupDelays ino_smoba_speed_p, callFrom: " + callFrom + ", count:" + control.count + ", exceed control max " + control.maxCount);
            return;
        }

        // Both counters rise only for reports that are actually sent, and count_before_pvp and
        // count_total carry the values after the increment, so the first report sends 1.
        control.count++;
        control.totalCount++;
        FeatureSwitch.VpnInfo vpn = FeatureSwitch.getVpnInfo(AppContext.getContext());
        ReportSessionApi session = ReporterFactory.create(ReportType.SMOBA_SPEED);
        String id = EmulatorDetector.getDeviceId(AppContext.getContext(), SwitchConfig.getDevId());
        // speed_detail is jsonRet with its addresses rewritten by rewriteAddresses, using
        // ipPortGroup as the mapping; proto_tcp is "1" only for protocol 6.
        session.withParams("devid", id)
                .withParams("devkey", String.valueOf(EmulatorDetector.getDeviceKey(id)))
                .withParams("ex_client_ip", String.valueOf(SwitchConfig.getExClientIp()))
                .withParams("net", String.valueOf(FeatureSwitch.getNetType(AppContext.getContext())))
                .withParams("mnaver", QosConfig.getVersionName())
                .withParams("gamever", String.valueOf(EmulatorDetector.getGameVersion(AppContext.getContext())))
                .withParams("openid", String.valueOf(RouterState.secondaryTag))
                .withParams("smoba_speed_report", String.valueOf(control.maxCount))
                .withParams("ip_port_group", String.valueOf(ipPortGroup))
                .withParams("speed_time", String.valueOf(start))
                .withParams("vpn_ip", String.valueOf(vpn.vpnIp))
                .withParams("tag", String.valueOf(tag))
                .withParams("interval", String.valueOf(interval))
                .withParams("pkg_timeout", String.valueOf(pkgTimeout))
                .withParams("count_before_pvp", String.valueOf(control.count))
                .withParams("count_total", String.valueOf(control.totalCount))
                .withParams("init_time", String.valueOf(AppContext.getInitTime()))
                .withParams("call_from", String.valueOf(callFrom))
                .withParams("bind_net_type", String.valueOf(bindNetType))
                .withParams("proto_tcp", proto == 6 ? "1" : "0")
                .withParams("speed_detail", rewriteAddresses(ipPortGroup, jsonRet))
                .withParams("hardware_os", EmulatorDetector.getHardwareOs())
                .stop();
    }

    public static CallControl getControl(int callFrom) {
        CallControl control;
        // Out-of-range codes get a fresh CallControl that is not stored and has maxCount 0, so
        // reportSmobaSpeed skips them and their counters are lost.
        if (callFrom < 0 || callFrom >= controls.length) {
            control = new CallControl();
            return control;
        }

        // Slots are created on first use and then reused, which is what lets count build up across
        // calls.
        if (controls[callFrom] == null) {
            controls[callFrom] = new CallControl();
        }

        control = controls[callFrom];
        // maxCount is reassigned on every lookup: codes 1 to 5 each read their own SwitchConfig
        // limit and code 0 gets 0.
        switch (callFrom) {
            case 1:
                control.maxCount = SwitchConfig.getMaxCount1();
                break;
            case 2:
                control.maxCount = SwitchConfig.getMaxCount2();
                break;
            case 3:
                control.maxCount = SwitchConfig.getMaxCount3();
                break;
            case 4:
                control.maxCount = SwitchConfig.getMaxCount4();
                break;
            case 5:
                control.maxCount = SwitchConfig.getMaxCount5();
                break;
            default:
                control.maxCount = 0;
                break;
        }

        return control;
    }

    /**
     * Maps callFrom to an observer. 0 uses the MNAManager observer, 5 the binding observer, and 3
     * and 4 the TCP observer. Every other code, including 1, 2 and out-of-range values, uses the
     * default observer. selectNotifyPrefix follows the same grouping, so the prefix and the
     * observer always match.
     */
    public static IpGroupDelaysObserver selectObserver(int callFrom) {
        if (isNoNotify(callFrom)) {
            return MNAManager.GetIpGroupDelaysObserver();
        }

        IpGroupDelaysObserver observer;
        if (callFrom == 5) {
            observer = AppContext.getBindingObserver();
        } else if (callFrom == 3 || callFrom == 4) {
            observer = AppContext.getTcpObserver();
        } else {
            observer = AppContext.getDefaultObserver();
        }
        return observer;
    }

    /**
     * getNotifyPrefix, getObserver, isNotifyDisabled and reportDelaySpeed only delegate to their
     * counterparts, and measureIpGroupDelays calls them.
     */
    public static String getNotifyPrefix(int callFrom) {
        return selectNotifyPrefix(callFrom);
    }

    public static void reportDelaySpeed(String tag, String ipPortGroup, int interval, int pkgTimeout,
                                         String jsonRet, int proto, int bindNetType, int callFrom, long start) {
        reportSmobaSpeed(tag, ipPortGroup, interval, pkgTimeout, jsonRet, proto, bindNetType, callFrom, start);
    }

    public static IpGroupDelaysObserver getObserver(int callFrom) {
        return selectObserver(callFrom);
    }

    public static boolean isNotifyDisabled(int callFrom) {
        return isNoNotify(callFrom);
    }

    /**
     * The grouping mirrors selectObserver: 0 gives "NoNotify:", 5 the binding prefix, 3 and 4 the
     * TCP prefix, and all others the plain prefix.
     */
    public static String selectNotifyPrefix(int callFrom) {
        if (isNoNotify(callFrom)) {
            return "NoNotify:";
        }

        String prefix;
        if (callFrom == 5) {
            prefix = "OnGetIpGroupDelaysWithBindingNotify:";
        } else if (callFrom == 3 || callFrom == 4) {
            prefix = "OnGetIpGroupDelaysTCPNotify:";
        } else {
            prefix = "OnGetIpGroupDelaysNotify:";
        }
        return prefix;
    }

    /**
     * Code 0 alone suppresses the Unity message and selects the no-notify observer and prefix.
     */
    public static boolean isNoNotify(int callFrom) {
        return callFrom == 0;
    }
}
