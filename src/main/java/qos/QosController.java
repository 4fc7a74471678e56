/*
 * Starts and stops router QoS and mobile QoS from configuration switches. Each start gathers
 * target addresses from ServerConfig's VIP list, the report session and router info in
 * RouterHolder, and SwitchConfig, then passes them to RouterQos or QosManager. Exceptions are
 * logged rather than thrown. startQosAsync moves the mobile start onto a background thread.
 */
package qos;

import com.tencent.mna.StartSpeedRet;
import com.tencent.mna.base.utils.FeatureSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class QosController {

    /**
     * Returns RouterQos's result, or null when the hook check fails, router mode is 0 or below,
     * the network type is not 4, or anything throws.
     */
    public static RouterQos.Result startRouterQos(final int ping_result) {
        if (StartSpeedRet.isCanHook(ping_result) && SwitchConfig.getRouterQosMode() > 0) {
            try {
                int networkType = FeatureSwitch.getNetworkType(AppContext.getContext());
                // Only network type 4 proceeds; the log text treats any other value as not WiFi.
                if (networkType != 4) {
                    TouchLogger.debug("[N]ROUTER_QOS: not start, for not WiFi network");
                    return null;
                }

                // Pushes the current mode and twenty router arguments from SwitchConfig into
                // RouterQos before every execution.
                RouterQos.configure(SwitchConfig.getRouterQosMode(),
                        SwitchConfig.getRouterArg1(),
                        SwitchConfig.getRouterArg2(),
                        SwitchConfig.getRouterArg3(),
                        SwitchConfig.getRouterArg4(),
                        SwitchConfig.getRouterArg5(),
                        SwitchConfig.getRouterArg6(),
                        SwitchConfig.getRouterArg7(),
                        SwitchConfig.getRouterArg8(),
                        SwitchConfig.getRouterArg9(),
                        SwitchConfig.getRouterArg10(),
                        SwitchConfig.getRouterArg11(),
                        SwitchConfig.getRouterArg12(),
                        SwitchConfig.getRouterArg13(),
                        SwitchConfig.getRouterArg14(),
                        SwitchConfig.getRouterArg15(),
                        SwitchConfig.getRouterArg16(),
                        SwitchConfig.getRouterArg17(),
                        SwitchConfig.getRouterArg18(),
                        SwitchConfig.getRouterArg19(),
                        SwitchConfig.getRouterArg20());
                List data = new ArrayList();
                // The VIP type serves as the port for both VIP and router server entries, e.g.
                // with type 17 each VIP becomes "<vip>:17".
                int port = ServerConfig.getVipType();
                List vipList = ServerConfig.getVipList();
                // Report and router entries are only added when the VIP list is non-empty;
                // otherwise execute receives an empty list.
                if (vipList != null && vipList.size() > 0) {
                    int size = vipList.size();
                    for (int i = 0; i < size; i++) {
                        data.add(vipList.get(i) + ":" + port);
                    }
                    //add report ip
                    ReportSession reportSession = RouterHolder.getReportSession();
                    if (reportSession != null) {
                        int reportPort = reportSession.getPort();
                        String reportHost = reportSession.getHost();
                        // A null host or the unspecified all-zero address means there is no report
                        // endpoint, so it is left out.
                        if (reportHost != null && !reportHost.equals("0.0.0.0")) {
                            data.add(reportHost + ":" + reportPort);
                        }
                    }
                    //add router info
                    RouterInfo routerInfo = RouterHolder.getRouterInfo();
                    if (routerInfo != null) {
                        List ipList = routerInfo.getServerList();
                        if (ipList != null && ipList.size() > 0) {
                            int ipListSize = ipList.size();
                            for (int idx = 0; idx < ipListSize; idx++) {
                                data.add(ipList.get(idx) + ":" + port);
                            }
                        }
                    }
                }
                return RouterQos.execute(data);
            } catch (Exception e) {
                TouchLogger.error("[N]ROUTER_QOS failed, exception:" + e.getMessage());
            }
        } else {
            TouchLogger.debug("[N]ROUTER_QOS not start, for rport switch not open, or for hook failed");
        }
        return null;
    }


    /**
     * Ends mobile QoS only while the mobile switch is on, and logs failures instead of propagating
     * them.
     */
    public static void stopMobileQos() {
        if (SwitchConfig.isMobileQosEnabled()) {
            try {
                QosManager.endQos();
            } catch (Exception e) {
                TouchLogger.error("stopMobileQos exception:" + e.getMessage());
            }
        }
    }

    /**
     * Builds the guarantee list in this order: local IP, each non-null VIP differing from it, the
     * configured local guarantee IP, the report host and the router servers. The list is then
     * handed to QosManager together with info.
     */
    public static void startMobileQos(JumpValuesInfo info) {
        if (SwitchConfig.isMobileQosEnabled()) {
            try {
                List guaranteeIps = new ArrayList();
                guaranteeIps.add(ServerConfig.getLocalIp());
                List vipIPs = ServerConfig.getVipList();
                if (vipIPs != null && vipIPs.size() > 0) {
                    for (Object obj : vipIPs) {
                        String ip = (String) obj;
                        // Skips VIPs equal to the local IP, which is already first in the list.
                        if (ip != null && !ip.equals(ServerConfig.getLocalIp())) {
                            guaranteeIps.add(ip);
                        }
                    }
                }
                if (guaranteeIps.size() > 0) {
                    String localIp = SwitchConfig.getLocalGuaranteeIp();
                    if (localIp != null && !localIp.equals("0.0.0.0")) {
                        guaranteeIps.add(localIp);
                    }
                    ReportSession reportSession = RouterHolder.getReportSession();
                    if (reportSession != null) {
                        String dataCollectionIp = reportSession.getHost();
                        if (dataCollectionIp != null && !dataCollectionIp.equals("0.0.0.0")) {
                            guaranteeIps.add(dataCollectionIp);
                        }
                    }
                    RouterInfo routerInfo = RouterHolder.getRouterInfo();
                    if (routerInfo != null) {
                        List data = routerInfo.getServerList();
                        if (data != null && data.size() > 0) {
                            // Router servers are appended as a whole with no duplicate filtering,
                            // unlike the VIPs.
                            guaranteeIps.addAll(routerInfo.getServerList());
                        }
                    }
                } else {
                    guaranteeIps.add("0.0.0.0");
                }

                TouchLogger.debug("4G_QOS guaranteeIps:" + Arrays.toString(guaranteeIps.toArray()));
                // Reading info's fields here throws on a null info; that exception is caught below
                // and logged as a failed start.
                TouchLogger.info("[N]4G_QOS：start, delay:" + info.reTestDelay
                        + ", signal:" + info.signalLevel
                        + ", isInPvp:" + info.inPvp
                        + ", forceMobileQos:" + info.forceMobileQos
                        + ", diagnose:" + SwitchConfig.isDiagnose());
                QosManager.requestQos(info, guaranteeIps);
            } catch (Exception e) {
                TouchLogger.error("[N]4G_QOS failed, exception:" + e.getMessage());
            }
        } else {
            TouchLogger.debug("[N]4G_QOS not start, for qos switch close");
        }
    }

    /**
     * Returns the stop message's errno, or -100 when router mode is 0 or below, when stop returns
     * null or when it throws.
     */
    public static int stopRouterQos() {
        if (SwitchConfig.getRouterQosMode() > 0) {
            try {
                RouterMessage msg = RouterQos.stop();
                if (msg != null) {
                    return msg.errno;
                }
            } catch (Exception e) {
                TouchLogger.error("ROUTER_QOS stopRouterQos exception:" + e.getMessage());
            }
        }
        return -100;
    }

    /**
     * The signal level is read when the task runs, not when it is posted. The task then goes
     * through startMobileQos and its switch check.
     */
    public static void startQosAsync(final int forceMobile, final int reTestDelay) {
        ThreadPools.postBg(new Runnable() {
            @Override
            public void run() {
                JumpValuesInfo jumpInfo = new JumpValuesInfo(true, reTestDelay,
                        FeatureSwitch.getSignalLevel(AppContext.getContext()));
                jumpInfo.forceMobileQos = forceMobile;
                QosController.startMobileQos(jumpInfo);
            }
        });
    }


}
