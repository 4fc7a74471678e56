/*
 * Keeps router, proxy and VIP session state in static fields shared across the whole process, read
 * and written through plain setters and getters with no locking. Fields up to vipIp are volatile,
 * so a write on one thread is visible to readers on others, but updates that span several fields,
 * as in resetRoute, are not made as one step.
 */
package qos;

import java.util.List;
import java.util.Vector;

/**
 * 路由相关的全局状态。
 */
public abstract class RouterState {

    public static volatile int vipGeneration = -1;

    public static volatile boolean vipEnabledFlag = false;

    public static volatile String vipSessionId = "";

    public static volatile String vipToken = "";

    public static volatile String cachedIp = "";

    public static volatile long vipExpireTime = 0L;

    public static volatile long vipUpdateTime = 0L;

    public static volatile int maxRetries = 3;

    public static volatile boolean enabled = true;

    public static volatile boolean pendingFlag = false;

    public static volatile String proxyIp = "0.0.0.0";

    public static volatile String serverIp = "0.0.0.0";

    public static volatile int port = 0;

    public static volatile String gatewayIp = "0.0.0.0";

    public static volatile long timestamp = 0;

    public static volatile String lastIp = "0.0.0.0";

    public static volatile int lastStatus = 0;

    public static volatile boolean vipValid = false;

    public static volatile String localIp = "0.0.0.0";

    //缓存的VIP地址
    public static volatile String cachedVip = "0.0.0.0";

    //VIP 类型
    public static volatile int vipType = 0;

    /**
     * Starts as a Vector, whose methods are synchronized; setVipList swaps in whatever List it is
     * given, so that guarantee holds only until then.
     */
    public static volatile List vipList = new Vector();

    public static volatile String vipIp = "0.0.0.0";

    /**
     * From here down the fields are not volatile, so a value written on one thread may not be seen
     * promptly by another.
     */
    public static String lastVersion = "";

    public static boolean autoConnect = true;

    public static String region = "";

    public static String primaryTag = "";

    public static String secondaryTag = "";

    public static String dnsServers = "";

    public static String pairKey = "-1_-1";

    public static boolean debugMode = false;

    public static int connectState = 0;

    public static String deviceLabel = "";

    public static int sessionCounter = 0;

    public static String lastError;

    //timestamp 有效时返回 proxyIp#serverIp#port#timestamp，否则返回空串
    public static String getProxyInfo() {
        // For proxyIp "a", serverIp "b", port 80 and timestamp 5 the result is a#b#80#5; a
        // timestamp of zero or below gives an empty string.
        return timestamp > 0L ? proxyIp + "#" + serverIp + "#" + port + "#" + timestamp : "";
    }
    public static void setConnectState(int connectState) {
        RouterState.connectState = connectState;
    }

    //重置VIP相关状态
    public static void resetRoute() {
        try {
            // A zero expiry marks no active VIP, so the reset is skipped; because the reset itself
            // zeroes vipExpireTime, a second call returns early. vipToken, cachedVip, vipList and
            // vipGeneration are left unchanged.
            if (vipExpireTime == 0L) {
                return;
            }

            vipExpireTime = 0L;
            vipIp = "0.0.0.0";
            vipSessionId = "";
            cachedIp = "";
            vipUpdateTime = 0L;
            localIp = "0.0.0.0";
            vipType = 0;
            lastIp = "0.0.0.0";
            lastStatus = 0;
            vipValid = false;
        } catch (Exception e) {

        }
    }

    public static void setVipType(int vipType){
        RouterState.vipType = vipType;
    }

    public static void setCachedVip(String cachedIp) {
        cachedVip = cachedIp;
        TouchLogger.info("setCachedVip: " + cachedIp);
    }
    public static void setVipIp(String vipIp){
        RouterState.vipIp = vipIp;
    }

    public static void setLocalIp(String localIp){
        RouterState.localIp = localIp;
    }

    public static void setVipList(List vipList){
        // Stores the caller's list itself rather than a copy, so later changes to it show through
        // getVipList.
        RouterState.vipList = vipList;
    }


    public static String getVipIp(){
        return vipIp;
    }

    public static String getCachedVip(){
        return cachedVip;
    }

    public static int getConnectState(){
        return connectState;
    }

    public static String getLocalIp(){
        return localIp;
    }

    public static List getVipList(){
        return vipList;
    }

    public static int getVipType(){
        return vipType;
    }
}
