/*
 * Queries the Wi-Fi gateway's HTTP API with GET requests built by buildUrl, passing 1000 to each
 * HttpUtil.httpGet call. reportLogs sends one event and returns the gateway's errcode or a
 * negative local code; requestRouterInfo reads vendor data and then higameStatus, recording in
 * missingParts how far it got. Both need a Wi-Fi connection and a valid gateway address first, and
 * both turn any exception into a return value instead of throwing.
 */
package qos;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mna.base.utils.FeatureSwitch;
import com.tencent.mna.base.utils.HttpUtil;
import com.tencent.mna.base.utils.WifiUtil;

import org.json.JSONObject;

public abstract class HuaweiRouterClient {

    /**
     * Result of requestRouterInfo; every string starts as "-1" so unfilled fields show up in toKey
     * and toString.
     */
    public static class RouterInfo {

        /**
         * Progress marker: -1 untouched, -2 no Wi-Fi, -3 invalid gateway, -4 exception, -6 vendor
         * reply lacking vendor or id, 0 gateway found, 1 vendor data read, 2 active equals "1".
         */
        public int missingParts;
        public String id;
        public String vendor;
        public String active;
        public String errReason;

        public RouterInfo() {
            missingParts = -1;
            id = "-1";
            vendor = "-1";
            active = "-1";
            errReason = "-1";
        }

        public String toKey() {
            return id + "##" + vendor + "##" + active + "##" + errReason;
        }

        @Override
        public String toString() {
            return "{" +
                    "marker=" + missingParts +
                    ", vendor='" + vendor + '\'' +
                    ", id='" + id + '\'' +
                    ", active='" + active + '\'' +
                    ", errReason='" + errReason + '\'' +
                    '}';
        }
    }

    /**
     * networkType 0 and -5 are rejected before any Wi-Fi check or request.
     */
    public static int reportLogs(Context context, int networkType, String params) {
        if (networkType == 0) {
            return -777005;
        }

        if (networkType == -5) {
            return -777009;
        }

        try {
            if (!FeatureSwitch.isWifiConnected(context)) {
                return -777003;
            }

            // step1: get gateway
            final String gateway = WifiUtil.getGatewayIp(context);
            if (!IpUtil.isValidAddress(gateway)) {
                return -777004;
            }

            // step2: build url & params
            final String suffix = "?version=1&sender=1&action=" + params;
            // params goes into the action query value as given, e.g. "x" yields
            // "?version=1&sender=1&action=x".
            final String reportUrl = buildUrl(gateway, "/api/dfx/externalEvents") + suffix;

            final byte[] step3 = HttpUtil.httpGet(reportUrl, 1000);
            final String statusRsp = new String(step3);
            if (TextUtils.isEmpty(statusRsp)) {
                return -777006;
            }

            final JSONObject step3Json = new JSONObject(statusRsp);
            TouchLogger.info("reportHuaweiRouterLogs STEP3 req:" + reportUrl + ", rsp:" + step3Json.toString());

            // A reply without errcode returns -777007; a body that is not JSON throws and ends in
            // the catch with -777008.
            return step3Json.optInt("errcode", -777007);
        } catch (Exception e) {
            TouchLogger.error("reportHuaweiRouterLogs exception:" + e);
            return -777008;
        }
    }

    public static RouterInfo requestRouterInfo(Context context) {
        final RouterInfo info = new RouterInfo();

        try {
            if (!FeatureSwitch.isWifiConnected(context)) {
                info.missingParts = -2;
                return info;
            }

            // step1: get gateway
            final String gateway = WifiUtil.getGatewayIp(context);
            if (!IpUtil.isValidAddress(gateway)) {
                info.missingParts = -3;
                return info;
            }

            // Reaching 0 means the gateway was found; each later step only raises the marker on
            // success, and an empty reply returns at the level reached.
            info.missingParts = 0;

            // step2: request vendor info
            final String statusUrl = buildUrl(gateway, "/api/system/vendorInfo");
            final byte[] step2 = HttpUtil.httpGet(statusUrl, 1000);
            final String statusRsp = new String(step2);
            if (TextUtils.isEmpty(statusRsp)) {
                return info;
            }

            TouchLogger.info("requestHuaweiRouterInfo STEP1 rsp:" + statusRsp);

            final JSONObject statusJson = new JSONObject(statusRsp);
            // A vendor reply missing either key keeps its text, cut by NetUtils.trimToLimit, as
            // errReason.
            if (!statusJson.has("vendor") || !statusJson.has("id")) {
                info.missingParts = -6;
                info.errReason = NetUtils.trimToLimit(statusRsp);
                return info;
            }

            info.missingParts = 1;

            info.vendor = statusJson.optString("vendor", info.vendor);
            info.id = statusJson.optString("id", info.id);

            // step3: request higame status
            final String higameUrl = buildUrl(gateway, "/api/ntwk/higameStatus");
            final byte[] step3 = HttpUtil.httpGet(higameUrl, 1000);
            final String statusRsp3 = new String(step3);
            if (TextUtils.isEmpty(statusRsp3)) {
                return info;
            }

            TouchLogger.info("requestHuaweiRouterInfo STEP2 rsp:" + statusRsp3);

            final JSONObject statusJson3 = new JSONObject(statusRsp3);
            if (!statusJson3.has("active") || !statusJson3.has("errReason")) {
                info.errReason = NetUtils.trimToLimit(statusRsp3);
                return info;
            }

            info.active = statusJson3.optString("active", info.vendor);
            info.errReason = statusJson3.optString("errReason", info.errReason);
            info.errReason = NetUtils.trimToLimit(info.errReason);

            // Only an active value of exactly "1" reaches 2; anything else stays at 1 with the
            // fields filled in.
            if ("1".equals(info.active)) {
                info.missingParts = 2;
            }
        } catch (Exception e) {
            // Any failure, including a malformed JSON reply, overwrites earlier progress with -4
            // and keeps the trimmed exception message.
            info.missingParts = -4;
            info.errReason = NetUtils.trimToLimit(e.getMessage());

            TouchLogger.error("requestHuaweiRouterInfo exception:" + e);
        }

        TouchLogger.info("requestHuaweiRouterInfo info:" + info);

        return info;
    }

    public static String buildUrl(String base, String action) {
        return "http://" + base + action;
    }
}
