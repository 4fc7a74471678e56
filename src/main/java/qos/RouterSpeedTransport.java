/*
 * Sends typed info messages and input counters to a configured server through native calls on the
 * inherited transport descriptor and address. The address comes from a "local:port_remote:port"
 * config string, local when isLocalServer accepts it; on the local route, messages other than auth
 * types 101, 105, 108 and 109 are held back until an auth message succeeds. A user id parsed from
 * ServerConfig.dnsServers goes with every message, and each public send method returns -4 instead
 * of throwing.
 */
package qos;

import android.text.TextUtils;

import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.utils.FeatureSwitch;

public class RouterSpeedTransport extends ProbeTask {

    public int userId;
    public boolean localRoute;
    public boolean authed;
    /**
     * Shared instance made by getInstance; the constructor then moves it to the configured address
     * when the config parses.
     */
    public static RouterSpeedTransport instance;

    public RouterSpeedTransport(String speedIpStr, int port) {
        super(speedIpStr, port, 0, null);

        userId = 0;
        localRoute = false;
        authed = false;

        refreshUserId();
        refreshSpeedIp();
    }

    public static RouterSpeedTransport getInstance() {
        if (instance == null) {
            synchronized (RouterSpeedTransport.class) {
                if (instance == null) {
                    instance = new RouterSpeedTransport("203.0.113.10", 5008);
                }
            }
        }
        return instance;
    }

    public int transportFpsMoveClick(int[] fpsP, int[] move2, int[] clickCounts) {
        try {
            refreshUserId();

            int ret = 0;
            // Type 103 is not an auth type, so on the local route this sends only once authed is
            // set; this path neither refreshes the address nor updates authed.
            if (isAuthed(103)) {
                ret = MnaJniWrapper.transportInfoFpsMoveClick(transportFd, speedIp,
                        forwardPort, userId, fpsP, move2, clickCounts);

                checkResult(ret);
            } else {
                TouchLogger.warn("transportInfo FpsMoveClick not authed");
            }

            return ret;
        } catch (Throwable e) {
            return -4;
        }
    }

    /**
     * Type 102 is not an auth type, so on the local route logs are dropped, returning 0, until
     * auth succeeds.
     */
    public int transportLogs(String logs) {
        try {
            return transportInfo(102, logs);
        } catch (Throwable e) {
            return -4;
        }
    }

    /**
     * Type 101 is an auth type: it always sends, and on the local route its result sets or clears
     * authed.
     */
    public int transportStatus(String videoStatus) {
        try {
            return transportInfo(101, videoStatus);
        } catch (Throwable e) {
            return -4;
        }
    }

    public boolean isServerAuthed() {
        return authed;
    }

    public final boolean isAuthType(int type) {
        return type == 105 || type == 108 || type == 109 || type == 101;
    }

    public boolean isLocalRoute() {
        return localRoute;
    }

    public boolean isLocalAuthType(int type) {
        return isAuthType(type) && localRoute;
    }

    /**
     * Only auth types on the local route change authed: a result of -9000 or lower clears it,
     * anything else, e.g. 0 or -8999, sets it.
     */
    public void updateAuth(int type, int ret) {
        if (isLocalAuthType(type)) {
            if (ret <= -9000) {
                TouchLogger.warn("transportInfo update auth failed, for type:" + type + ", res:" + ret);

                authed = false;
            } else {
                authed = true;
            }
        }
    }

    /**
     * True for any auth type, on the remote route, or once authed.
     */
    public boolean isAuthed(int type) {
        return isAuthType(type) || !localRoute || authed;
    }

    public int transportInfo(int type, String info) {
        try {
            refreshUserId();

            // Auth messages re-read the route first, so each one can move the sender between local
            // and remote.
            if (isAuthType(type)) {
                refreshSpeedIp();
            }

            int ret = 0;
            if (isAuthed(type)) {
                int timeout = 0;
                if (isLocalAuthType(type)) { // 如果是认证消息,从本地认证时候设置超时时间短一点
                    timeout = 400;
                }

                ret = MnaJniWrapper.transportInfo(transportFd, speedIp, forwardPort, userId, type, info,
                        timeout, SwitchConfig.getAppKey());

                checkResult(ret);
                updateAuth(type, ret);
            } else {
                TouchLogger.info("transportInfo not authed, for type:" + type + ", msg:" + info);
            }

            return ret;
        } catch (Throwable e) {
            return -4;
        }
    }

    public final void refreshUserId() {
        // Runs only while userId is 0, so a failed parse is retried on the next send and a stored
        // id is kept.
        if (userId == 0 && !TextUtils.isEmpty(ServerConfig.dnsServers)) {
            try {
                long val = Long.parseLong(ServerConfig.dnsServers);
                // Accepts 0 through 0xffffffff, so "4294967295" is stored as the int -1.
                if (val >= 0 && val <= 0xffffffffL) {
                    userId = (int) val & 0xffffffff;
                    TouchLogger.debug("Transport get UserId:" + userId + ", to unsigned:" + NetUtils.unsignedInt(userId));
                }
            } catch (Exception e) {
                TouchLogger.debug("Transport get UserId:" + ServerConfig.dnsServers + ", failed:" + e);
            }
        }
    }

    public final boolean isLocalServer(String localIp, int localPort) {
        // Needs a valid ip, a nonzero port, and FeatureSwitch.isLocalNetwork returning false for
        // the configured local switch.
        return IpUtil.isValidIp(localIp) && localPort != 0
                && !FeatureSwitch.isLocalNetwork(AppContext.getContext(), SwitchConfig.getLocalSwitch());
    }

    public void refreshSpeedIp() {
        // 从策略获取ip和端口
        final String transportServer = SwitchConfig.getTransportServer();
        // Expected form is "localIp:port_remoteIp:port"; parts after the second underscore are
        // ignored.
        final String[] ipPortPairs = transportServer.split("_");

        do {
            if (ipPortPairs.length < 2) {
                break;
            }

            try {
                // 优先本地选路，若本地选路异常，则使用远端
                final String[] localPairs = ipPortPairs[0].split(":");
                final String[] remotePairs = ipPortPairs[1].split(":");
                // A malformed pair or a non-numeric port leaves the address and localRoute
                // unchanged and falls through to the failure log.
                if (localPairs.length < 2 || remotePairs.length < 2) {
                    break;
                }

                final String localIp = localPairs[0];
                final int localPort = Integer.parseInt(localPairs[1]);
                final String remoteIp = remotePairs[0];
                final int remotePort = Integer.parseInt(remotePairs[1]);

                if (isLocalServer(localIp, localPort)) {   // 本地选路
                    setAddress(localIp, localPort);
                    localRoute = true;
                    TouchLogger.debug("Transport refreshSpeedIp to local:" + localIp + ":" + localPort);
                } else {               // 远端选路
                    setAddress(remoteIp, remotePort);
                    localRoute = false;
                    TouchLogger.debug("Transport refreshSpeedIp to remote:" + remoteIp + ":" + remotePort
                            + ", and local is " + localIp + ":" + localPort);
                }
                return;
            } catch (Exception e) {
                TouchLogger.debug("Transport refreshSpeedIp exception:" + e.getMessage());
            }
        } while (false);

        TouchLogger.debug("Transport refreshSpeedIp failed for transportServer config:" + transportServer);
    }
}
