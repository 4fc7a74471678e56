/*
 * Builds jump values from a precise query. doJump queries the jump context in dual mode, and
 * buildJumpResult turns the returned JSON message into a JumpValuesInfo. When the query code is
 * non-zero or the message fails to parse, the caller still gets an object marked fromPrecise,
 * holding only the fields set before that point.
 */
package qos;

import com.tencent.mna.base.report.ReportData;
import com.tencent.mna.base.utils.FeatureSwitch;

import org.json.JSONObject;

public class PreciseNetworkJumpAction extends BaseNetworkJumpAction {

    @Override
    public JumpValuesInfo doJump(JumpContext jumpContext, ReportData reportData, JumpContext.ReportOptions options,
                                               int ip1, int port1, int ip2, int port2, int reIndex) {
        TouchLogger.debug("PreciseNetworkJumpAction:::check call, isInPvp:" + options.isInPvp());
        long tick = System.currentTimeMillis();
        // Time elapsed since RouterState.vipExpireTime, narrowed to int, so a difference beyond
        // the int range wraps.
        int diagExpireTime = (int) (tick - RouterState.vipExpireTime);
        // A positive port1 is passed to the query as the game value; otherwise ip1 is passed.
        int gameip = port1 > 0 ? port1 : ip1;
        PreciseQuery.QueryResult result = jumpContext.queryPrecise(PreciseQuery.MODE_DUAL, tick,
                diagExpireTime, String.valueOf(gameip), tick);
        return buildJumpResult(result, options, reIndex);
    }

    /**
     * Only code 0 fills the detail fields; any other code returns with just the pvp flag,
     * fromPrecise and infoType set.
     */
    public final JumpValuesInfo buildJumpResult(PreciseQuery.QueryResult result, JumpContext.ReportOptions options, int reIndex) {
        JumpValuesInfo rinfo = new JumpValuesInfo(options.isInPvp());
        rinfo.fromPrecise = true;
        rinfo.infoType = jumpCount;
        if (0 == result.code) {
            try {
                // Absent keys give 0 from optInt and optLong and the stated default from
                // optString, so a partial message still fills every field; a malformed message
                // throws here, and the fields stay unset.
                JSONObject msgObj = new JSONObject(result.msg);
                FeatureSwitch.ConnInfo connInfo = FeatureSwitch.ConnInfo.parse(msgObj.optString("connInfo", ""));
                rinfo.fillFrom(connInfo);
                rinfo.timestamp = msgObj.optLong("diagtime");
                rinfo.netType = msgObj.optInt("net");
                rinfo.stage = options.getStage();
                // Both modified delays take the same triggerdelay value, and dispatchMasterDelay
                // is fixed at -1.
                rinfo.modifiedDirectDelay = msgObj.optInt("triggerdelay");
                rinfo.modifiedForwardDelay = msgObj.optInt("triggerdelay");
                rinfo.routerDelay = msgObj.optInt("in");
                rinfo.dispatchMasterDelay = -1;
                rinfo.edgeDelay = msgObj.optInt("out_1");
                // reTestDelay receives the leading number of the detail string, and lastDelay
                // receives reIndex rather than a measured delay.
                rinfo.reTestDelay = parseDetailCode(msgObj);
                rinfo.lastDelay = reIndex;
                rinfo.signalLevel = msgObj.optInt("signal");
                rinfo.lastNetType = msgObj.optInt("lastNet");
                rinfo.nexthop = msgObj.optInt("in_last");
                rinfo.usePing = 1;
                rinfo.pingIp = msgObj.optString("out_1_ip", "");
            } catch (Exception e) {
                TouchLogger.error("PreciseNetworkJumpAction:::convertPreciseKartinRet error:" + e);
            }
        } else {
            return rinfo;
        }
        return rinfo;
    }

    /**
     * Parses the part of "detail" before the first underscore, so "12_x" gives 12; a missing or
     * non-numeric detail makes parseInt throw, and the method yields 0.
     */
    public final int parseDetailCode(JSONObject msgObj) {
        try {
            String[] details = msgObj.optString("detail").split("_");
            return Integer.parseInt(details[0]);
        } catch (Exception e) {
            // ignored
        }
        return 0;
    }
}
