/*
 * Runs latency diagnoses during a match and packages each one as a report session. query() refuses
 * work once the count limit, the minimum interval or an ongoing doReport() blocks it, then fills a
 * new session with network state, per-hop and server delays and a native delay breakdown, starts
 * it and keeps it in reports; doReport() later adds shared identity fields to every kept session
 * and stops it. Calling initLinkIp() first refreshes the clock offsets and fills linkIpCache or
 * traceDelayCache, which the per-query delay methods read through the same keys.
 * GameConfig.hopCount() selects trace-based or probe-based hop handling in both places.
 */
package qos;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.report.ReportType;
import com.tencent.mna.base.report.ReporterFactory;
import com.tencent.mna.base.utils.AddressUtil;
import com.tencent.mna.base.utils.EmulatorDetector;
import com.tencent.mna.base.utils.FeatureSwitch;
import com.tencent.mna.base.utils.LbsUtil;
import com.tencent.mna.base.utils.NicInfo;
import com.tencent.mna.base.utils.PingTraceUtils;
import com.tencent.mna.base.utils.WifiUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PreciseQuery {

    public static int TYPE_A = 1;
    public static int TYPE_B = 2;

    /**
     * Number of accepted queries; raised only after every check in query() passes, compared with
     * GameConfig.maxQueryNum() and sent as curnum and, at report time, maxnum.
     */
    public int queryCount = 0;
    /**
     * Caller-supplied diagTime of the last accepted query in milliseconds; -1 means none yet,
     * which skips the minimum interval check.
     */
    public long lastQueryTime = -1;
    /**
     * Net type seen at construction or by the previous query; each query reports it as lastNet and
     * then overwrites it.
     */
    public int lastNetType = -1;

    public String pvpId = "";
    public String devId = "";
    public long devKey = 0;
    public String mnaVer = "";
    public String gameVer = "";
    public String openId = "";
    public long origTime = 0;
    /**
     * Empty until the first accepted query sets it to diagTime - pvpDurationTime, for example
     * 50000 - 20000 = 30000; later queries leave it unchanged.
     */
    public String bornTime = "";

    /**
     * Volatile because doReport and query may run on different threads; while true, query returns
     * -3 instead of adding to reports.
     */
    public volatile boolean isReporting = false;
    public HuaweiRouterClient.RouterInfo huaweiRouterInfo = null;

    /**
     * Hop address per makeLinkKey string; nothing in this class removes entries, so a key is
     * resolved once and then served from here.
     */
    public Map linkIpCache;
    /**
     * Trace results under the option-200 link key, written by initLinkIpByTrace and addTraceDelays
     * and read by addTraceDelays.
     */
    public Map traceDelayCache;
    /**
     * Sessions started by query and stopped by doReport; doReport does not remove them.
     */
    public List reports;
    /**
     * NIC state captured at construction, merged with the current state in each query's nic field.
     */
    public NicInfo.NicState nicState;

    /**
     * syncOffset and triggerDelay are parsed from clockOffsets by updateOffsets and passed to the
     * native delay call; clockOffsets itself is sent raw as offset.
     */
    public int syncOffset = 0;
    public int triggerDelay = 0;
    public String clockOffsets = "";

    public PreciseQuery(String pvpId, String devId, String mnaVer, String gameVer, String openId, long origTime) {
        this.pvpId = pvpId;
        this.devId = devId;
        this.mnaVer = mnaVer;
        this.gameVer = gameVer;
        this.openId = openId;
        this.origTime = origTime;
        // Derived from devId once; the native calls receive it cast to int.
        this.devKey = EmulatorDetector.getDevKey(devId);

        linkIpCache = new ConcurrentHashMap();
        traceDelayCache = new ConcurrentHashMap();
        reports = new Vector();
        nicState = NicInfo.getNicState();

        isReporting = false;
        huaweiRouterInfo = new HuaweiRouterClient.RouterInfo();
        // This marker is sent as first_hwr_marker until a non-null router info object is set.
        huaweiRouterInfo.marker = -5;
        syncOffset = 0;
        triggerDelay = 0;
        lastNetType = FeatureSwitch.getNetType(AppContextHolder.getContext());
    }

    /**
     * Adds identity fields to a session and ignores null; doReport calls it just before stop, so
     * maxnum carries queryCount at report time, not at query time.
     */
    public final void addBaseFields(SessionApi apiInstance) {
        if (apiInstance == null) {
            return;
        }
        apiInstance.withParams("maxnum", String.valueOf(queryCount))
                .withParams("pvpid", pvpId)
                .withParams("devid", devId)
                .withParams("devkey", String.valueOf(devKey))
                .withParams("mnaver", mnaVer)
                .withParams("gamever", gameVer)
                .withParams("openid", openId)
                .withParams("origtime", String.valueOf(origTime))
                .withParams("borntime", String.valueOf(bornTime))
                .withParams("hardware_os", EmulatorDetector.getHardwareOs());
    }

    public void setHuaweiRouterInfo(HuaweiRouterClient.RouterInfo routerInfo) {
        TouchLogger.debug("PreciseKartinQuery:::setHuaweiRouterInfo:" + routerInfo);
        // A null argument keeps the previous router info, so huaweiRouterInfo is never set to null
        // here.
        if (routerInfo == null) {
            return;
        }
        huaweiRouterInfo = routerInfo;
    }

    public final void updateOffsets() {
        try {
            String[] offsets;
            // A zero or negative query limit means queries are off, so no native clock sync is
            // made.
            if (GameConfig.maxQueryNum() <= 0) {
                TouchLogger.warn("PreciseKartinQuery:::update offsets failed for kartin max num switch close");
                return;
            }

            clockOffsets = MnaJniWrapper.getClockSyncOffset(
                    ByteUtils.intToIp(GameConfig.diagnoseHost()),
                    GameConfig.diagnosePort(),
                    (int) devKey,
                    GameConfig.clockSyncFlag(),
                    "");
            offsets = clockOffsets.split("_");
            // format: status_syncOffset_triggerDelay, status 0 means success
            if (Integer.parseInt(offsets[0]) == 0 && offsets.length > 2) {
                // For "0_12_5" this sets syncOffset 12 and triggerDelay 5; "3_12_5" or "0_12" keep
                // the old values, and a non-numeric part throws and is swallowed by the catch.
                syncOffset = Integer.parseInt(offsets[1]);
                triggerDelay = Integer.parseInt(offsets[2]);
            }
        } catch (Exception e) {
        }
    }

    public void doReport() {
        if (GameConfig.maxQueryNum() <= 0) {
            TouchLogger.warn("PreciseKartinQuery:::[" + queryCount + "] doReport failed, for switch close:" + GameConfig.maxQueryNum());
            return;
        }
        // While this is true, query() rejects calls with -3, so no session is added to reports
        // during the loop.
        isReporting = true;
        TouchLogger.warn("PreciseKartinQuery:::doReport num:" + reports.size());
        // A snapshot, so a session that a query on another thread adds meanwhile does not break
        // the loop.
        for (Object item : reports.toArray()) {
            SessionApi report = (SessionApi) item;
            addBaseFields(report);
            report.stop();
        }
        isReporting = false;
    }

    /**
     * Returns the hop address for the given option (1: inner first, 99: inner last,
     * 100: outer first, others: outer last), cached per network key.
     */
    public final String getLinkIp(int netType, String routerIp, String ssId, String clientIp, int option) {
        // The key covers local IP, net type, router, ssId, client IP and option, so a change in
        // any of them gets its own lookup.
        String key = makeLinkKey(RouterState.getLocalIp(), netType, routerIp, ssId, clientIp, option);
        String linkIp = (String) linkIpCache.get(key);
        if (linkIp != null) {
            TouchLogger.info("PreciseKartinQuery:::getLinkIp from cache key:[" + key + "], ip:" + linkIp);
            return linkIp;
        }

        // a valid router address on net type 4 is used as the first hop directly
        linkIp = routerIp;
        if (1 == option) {
            // Option 1 on another net type, or with a router value that is not an IP, traces
            // toward GameConfig.traceTarget() instead.
            if (netType != 4 || !ByteUtils.isIp(routerIp)) {
                linkIp = PingTraceUtils.traceHop(RouterState.getLocalIp(), GameConfig.traceTarget());
            }
        } else if (99 == option) {
            linkIp = PingTraceUtils.findInnerLanLastHop(RouterState.getLocalIp(), GameConfig.traceTarget());
        } else {
            if (100 == option) {
                linkIp = PingTraceUtils.findOuterWlanFirstHop(RouterState.getLocalIp(), GameConfig.traceTarget());
            } else {
                // Every option other than 1, 99 and 100 lands here; this class uses 199.
                linkIp = PingTraceUtils.findOuterWlanLastHop(RouterState.getLocalIp(), GameConfig.traceTarget());
            }
        }

        linkIpCache.put(key, linkIp);
        TouchLogger.debug("PreciseKartinQuery:::getLinkIp key:[" + key + "], ip:[" + linkIp + "], traceTarget:" + PingTraceUtils.resolveCheckIp(RouterState.getLocalIp(), GameConfig.traceTarget()));
        return linkIp;
    }

    // a positive hop count selects the trace based path, otherwise single hops are probed
    public final void initLinkIps(long startTime, int netType, String routerIp, String ssId, String clientIp, String outFirstIp) {
        if (GameConfig.hopCount() > 0) {
            initLinkIpByTrace(startTime, netType, routerIp, ssId, clientIp, outFirstIp);
        } else {
            initLinkIpByProbe(startTime, netType, routerIp, ssId, clientIp, outFirstIp);
        }
    }

    /**
     * Returns at once when queries are off; otherwise refreshes clock offsets first so the first
     * query's native call gets them, then reads the current network identity and warms the hop
     * caches.
     */
    public void initLinkIp(String outFirstIp) {
        if (GameConfig.maxQueryNum() <= 0) {
            TouchLogger.warn("PreciseKartinQuery:::[" + queryCount + "] initLinkIp failed, for switch close:" + GameConfig.maxQueryNum());
            return;
        }
        // Taken before updateOffsets, so the logged elapse includes the clock sync.
        long startTime = System.currentTimeMillis();
        updateOffsets();
        Context context = AppContextHolder.getContext();
        int netType = FeatureSwitch.getNetType(context);
        String ssId = WifiUtil.getBssid(context);
        String routerIp = FeatureSwitch.getRouterIp(context, netType);
        String clientIp = AddressUtil.getClientIp(context);
        initLinkIps(startTime, netType, routerIp, ssId, clientIp, outFirstIp);
    }

    /**
     * With traceSwitch on, runs one full trace with hop count 0 and stores it under the option-200
     * key that addTraceDelays checks; with it off nothing is cached, and addTraceDelays does not
     * read the cache either.
     */
    public final void initLinkIpByTrace(long startTime, int netType, String routerIp, String ssId, String clientIp, String outFirstIp) {
        if (GameConfig.traceSwitch() != 0) {
            String key = makeLinkKey(RouterState.getLocalIp(), netType, routerIp, ssId, clientIp, 200);
            PingTraceUtils.TraceRouteResult trace = PingTraceUtils.traceRouteWithHops(
                    PingTraceUtils.resolveCheckIp(RouterState.getLocalIp(), GameConfig.traceTarget()),
                    PingTraceUtils.TargetHopType.OUTER_WLAN_LAST,
                    0,
                    GameConfig.traceTimeout());
            long traceTime = System.currentTimeMillis() - startTime;
            traceDelayCache.put(key, trace);
            TouchLogger.warn("PreciseKartinQuery:::initLinkIp from trace, key:" + key + ", ignoreDelays, trace:" + trace.toHopString() + ", elapse:" + traceTime);
            return;
        }
        TouchLogger.warn("PreciseKartinQuery:::initLinkIp skip, for trace use cache close");
    }

    /**
     * Resolves options 1, 99, 100 and 199, the same ones addProbeDelays asks for, so later queries
     * with the same key parts hit linkIpCache; only the elapsed time is logged.
     */
    public final void initLinkIpByProbe(long startTime, int netType, String routerIp, String ssId, String clientIp, String outFirstIp) {
        String inIp = getLinkIp(netType, routerIp, ssId, clientIp, 1);
        String inLastIp = getLinkIp(netType, routerIp, ssId, clientIp, 99);
        String out1Ip = outFirstIp;
        // A public outFirstIp is stored as the option-100 hop directly, saving that trace; any
        // other value is traced.
        if (!ByteUtils.isPublicIp(out1Ip)) {
            out1Ip = getLinkIp(netType, routerIp, ssId, clientIp, 100);
        } else {
            linkIpCache.put(makeLinkKey(RouterState.getLocalIp(), netType, routerIp, ssId, clientIp, 100), out1Ip);
        }

        String out2Ip = getLinkIp(netType, routerIp, ssId, clientIp, 199);
        long initTime = System.currentTimeMillis() - startTime;
        TouchLogger.warn("PreciseKartinQuery:::initLinkIp inIp:" + inIp + ", inLastIp:" + inLastIp + ", outFirstIp:" + out1Ip + ", outLast2Ip:" + out2Ip + ", diagnoseSpeed:" + GameConfig.diagnoseHost() + ":" + GameConfig.diagnosePort() + ", offsets:" + clockOffsets + ", elapse:" + initTime);
    }

    /**
     * Context JSON for the native delay call, with every number written as a string; a failing put
     * is swallowed, so the JSON may lack later fields.
     */
    public final String buildQueryJson(long pvpTime, long diagTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", RouterState.region);
            json.put("mnaver", mnaVer);
            json.put("fileid", openId);
            json.put("pvpid", pvpId);
            json.put("curnum", String.valueOf(queryCount));
            json.put("pvptime", String.valueOf(pvpTime));
            json.put("diagtime", String.valueOf(diagTime));
        } catch (Exception e) {
        }
        return json.toString();
    }

    /**
     * Returns code -1 once queryCount reached the limit, -2 inside the minimum interval, -3 during
     * doReport, else 0 with the new session's name as msg. State changes only after these checks
     * pass.
     */
    public QueryResult query(int callFrom, long curServerTime, long pvpDurationTime, String triggerDelayValue, long diagTime) {
        if (queryCount >= GameConfig.maxQueryNum()) {
            TouchLogger.warn("PreciseKartinQuery:::[" + queryCount + "] query failed, exceed max num:" + GameConfig.maxQueryNum() + ", input:" + curServerTime + "_" + pvpDurationTime + "_" + triggerDelayValue);
            return new QueryResult(-1, QueryResult.errorJson("query num greater than " + GameConfig.maxQueryNum()));
        }
        // With minIntervalSec 10 and lastQueryTime 100000, a diagTime of 105000 gives 5000 < 10000
        // and is refused.
        if (lastQueryTime != -1 && diagTime - lastQueryTime < GameConfig.minIntervalSec() * 1000) {
            TouchLogger.warn("PreciseKartinQuery:::query failed, curTime:" + diagTime + ", lastDiagTime:" + lastQueryTime + ", within min seconds:" + GameConfig.minIntervalSec() + ", input:" + curServerTime + "_" + pvpDurationTime + "_" + triggerDelayValue);
            return new QueryResult(-2, QueryResult.errorJson("query interval less than " + GameConfig.minIntervalSec() + " second"));
        }
        if (isReporting) {
            TouchLogger.warn("PreciseKartinQuery:::query failed, curTime:" + diagTime + ", for isReporting, input:" + curServerTime + "_" + pvpDurationTime + "_" + triggerDelayValue);
            return new QueryResult(-3, QueryResult.errorJson("query executing, then return"));
        }
        // Stays -777001 in hwr_logs when log gathering is off.
        int gatherCode = -777001;
        if (GameConfig.gatherLogsSwitch() != 0) {
            gatherCode = HuaweiRouterClient.reportLogs(AppContextHolder.getContext(), huaweiRouterInfo.marker, "gather_logs");
        }
        if (GameConfig.dumpEnabled()) {
            TraceDumper.dump(String.valueOf(triggerDelayValue));
        }

        lastQueryTime = diagTime;
        // Incremented before logging and reporting, so the first accepted query is number 1 in
        // curnum.
        queryCount++;
        TouchLogger.info("PreciseKartinQuery:::[" + queryCount + "] query call, curTime:" + diagTime + ", input:" + curServerTime + "_" + pvpDurationTime + "_" + triggerDelayValue);
        SessionApi call = ReporterFactory.create(ReportType.PRECISE_KARTIN);
        if (TextUtils.isEmpty(bornTime)) {
            bornTime = String.valueOf(diagTime - pvpDurationTime);
        }
        long callStart = System.currentTimeMillis();
        Context context = AppContextHolder.getContext();
        FeatureSwitch.NetworkInfo networkInfo = FeatureSwitch.getNetInfo(context);
        call.withParams("ctl_errorno", String.valueOf(GameConfig.ctlErrorNo));
        call.withParams("net", String.valueOf(networkInfo.netType));
        call.withParams("lastNet", String.valueOf(lastNetType));
        // Overwritten after lastNet is written, so the next query reports this query's net type.
        lastNetType = networkInfo.netType;
        if (networkInfo.isWifi()) {
            call.withParams("signal", String.valueOf(networkInfo.wifiSignal));
            call.withParams("signalValue", String.valueOf(networkInfo.wifiSignalValue));
        } else {
            call.withParams("signal", String.valueOf(networkInfo.cellSignal));
            call.withParams("signalValue", String.valueOf(networkInfo.cellSignalValue));
        }

        call.withParams("ctlWifiInfo", String.valueOf(GameConfig.ctlWifiInfo()));
        int netType = networkInfo.netType;
        String wMac = networkInfo.wifiMac;
        String pcell = networkInfo.cellId;
        call.withParams("wmac", wMac);
        call.withParams("pcell", networkInfo.cellId);
        call.withParams("connInfo", networkInfo.toString());
        call.withParams("wifiScanSignal", WifiUtil.getScanSignal(context));
        call.withParams("nic", NicInfo.describe(NicInfo.merge(nicState, NicInfo.getNicState())));

        call.withParams("lbs", LbsUtil.isEnabled(context) ? "1" : "0");
        call.withParams("hwr_logs", String.valueOf(gatherCode));
        call.withParams("first_hwr_marker", String.valueOf(huaweiRouterInfo.marker));
        call.withParams("first_hwr_info", String.valueOf(huaweiRouterInfo.toKey()));

        int pingMode = GameConfig.traceType();
        // Without trace hops the server is pinged here; with hops, addTraceDelays fills server and
        // server_ip instead.
        if (GameConfig.hopCount() <= 0) {
            int serverDelay = PingTraceUtils.pingDelay(RouterState.getLocalIp(), pingMode);
            call.withParams("server_ip", RouterState.getLocalIp() + ":" + RouterState.getVipType());
            call.withParams("server", String.valueOf(serverDelay));
        }

        String delayDetail = MnaJniWrapper.getDelayDetail(ByteUtils.intToIp(GameConfig.diagnoseHost()), GameConfig.diagnosePort(),
                (int) devKey, GameConfig.delayMode(), GameConfig.delayDetailOption(), syncOffset, triggerDelay,
                buildQueryJson(pvpDurationTime, diagTime));
        call.withParams("detail", delayDetail);
        call.withParams("offset", clockOffsets);
        // Measured from the caller's diagTime, not callStart, so it also counts whatever passed
        // before this method began; pingCost below subtracts it.
        long jniCost = System.currentTimeMillis() - diagTime;
        TouchLogger.info("PreciseKartinQuery:::[" + queryCount + "], getDelayDetail elapse:" + jniCost);

        call.withParams("curnum", String.valueOf(queryCount));
        call.withParams("diagtime", String.valueOf(diagTime));
        call.withParams("curServTime", String.valueOf(curServerTime));
        call.withParams("pvpDurationTime", String.valueOf(pvpDurationTime));
        call.withParams("triggerDelay", String.valueOf(triggerDelayValue));
        call.withParams("diagnoseSpeed", GameConfig.diagnoseHost() + ":" + GameConfig.diagnosePort());
        call.withParams("ex_client_ip", GameConfig.exClientIp());
        String routerIp = FeatureSwitch.getRouterIp(context, netType);
        call.withParams("router_ip", routerIp);

        // wMac and pcell fill the ssId and clientIp slots of the link key for these lookups.
        addEndpointDelays(call, netType, routerIp, wMac, pcell, pingMode);
        String dns = FeatureSwitch.getDnsServer(context);
        int dnsDelay = PingTraceUtils.pingDelay(dns, pingMode);
        call.withParams("dns_server_ip", dns);
        call.withParams("dns_server_delay", String.valueOf(dnsDelay));
        call.withParams("vpn_ip", String.valueOf(FeatureSwitch.getVpnInfo(context).vpnIp));

        // Time since diagTime minus jniCost, which covers the endpoint and DNS pings.
        long pingCost = System.currentTimeMillis() - diagTime - jniCost;
        TouchLogger.info("PreciseKartinQuery:::[" + queryCount + "], pcell:" + pcell + ", ping elapse:" + pingCost);
        call.withParams("end_net", String.valueOf(FeatureSwitch.getNetType(context)));
        call.withParams("call_from", String.valueOf(callFrom));
        long elapse = System.currentTimeMillis() - callStart;
        call.withParams("elapse", String.valueOf(elapse));

        // The session is started here and kept for doReport, which adds the base fields and stops
        // it.
        call.start();
        reports.add(call);
        return new QueryResult(0, call.getName());
    }

    /**
     * Uses the same hopCount test as initLinkIps, so each query reads the cache that path filled.
     */
    public final void addEndpointDelays(SessionApi call, int netType, String routerIp, String ssId, String clientIp, int mode) {
        if (GameConfig.hopCount() > 0) {
            addTraceDelays(call, netType, routerIp, ssId, clientIp, mode);
        } else {
            addProbeDelays(call, netType, routerIp, ssId, clientIp, mode);
        }
    }

    /**
     * Hop addresses come from getLinkIp, cached after the first lookup, but each one is pinged
     * again on every query with the given ping mode.
     */
    public final void addProbeDelays(SessionApi call, int netType, String routerIp, String ssId, String clientIp, int mode) {
        String inIp = getLinkIp(netType, routerIp, ssId, clientIp, 1);
        int inDelay = PingTraceUtils.pingDelay(inIp, mode);
        call.withParams("in_ip", inIp);
        call.withParams("in", String.valueOf(inDelay));

        String inLastIp = getLinkIp(netType, routerIp, ssId, clientIp, 99);
        int inLastDelay = PingTraceUtils.pingDelay(inLastIp, mode);
        call.withParams("in_last_ip", inLastIp);
        call.withParams("in_last", String.valueOf(inLastDelay));

        String out1Ip = getLinkIp(netType, routerIp, ssId, clientIp, 100);
        int out1Delay = PingTraceUtils.pingDelay(out1Ip, mode);
        call.withParams("out_1_ip", out1Ip);
        call.withParams("out_1", String.valueOf(out1Delay));

        String out2Ip = getLinkIp(netType, routerIp, ssId, clientIp, 199);
        int out2Delay = PingTraceUtils.pingDelay(out2Ip, mode);
        call.withParams("out_2_ip", out2Ip);
        call.withParams("out_2", String.valueOf(out2Delay));
    }

    /**
     * Reuses a cached trace by re-pinging only its hops, else traces afresh with
     * GameConfig.hopCount() and caches the result when traceSwitch is on; then reports the four
     * hop groups' averaged delays and the server delay.
     */
    public final void addTraceDelays(SessionApi call, int netType, String routerIp, String ssId, String clientIp, int mode) {
        String key = makeLinkKey(RouterState.getLocalIp(), netType, routerIp, ssId, clientIp, 200);
        // With traceSwitch 0 the cache is not read, so every query runs a full trace.
        PingTraceUtils.TraceRouteResult cachedTrace = GameConfig.traceSwitch() != 0 ? (PingTraceUtils.TraceRouteResult) traceDelayCache.get(key) : null;
        long startTime = System.currentTimeMillis();
        PingTraceUtils.TraceRouteResult target = null;
        if (cachedTrace == null) {
            target = PingTraceUtils.traceRouteWithHops(
                    PingTraceUtils.resolveCheckIp(RouterState.getLocalIp(), GameConfig.traceTarget()),
                    PingTraceUtils.TargetHopType.OUTER_WLAN_LAST,
                    GameConfig.hopCount(),
                    GameConfig.traceTimeout());
            if (GameConfig.traceSwitch() != 0) {
                traceDelayCache.put(key, target);
            }
            long traceTime = System.currentTimeMillis() - startTime;
            TouchLogger.debug("PreciseKartinQuery:::addKeyEndpointDelaysByTrace from trace, key:" + key + ", trace:" + target.toHopString() + ", elapse:" + traceTime);
        } else {
            target = PingTraceUtils.pingTraceHops(cachedTrace, GameConfig.hopCount());
            long pingTime = System.currentTimeMillis() - startTime;
            TouchLogger.debug("PreciseKartinQuery:::addKeyEndpointDelaysByTrace from cache, key:" + key + ", trace:" + target.toHopString() + ", elapse:" + pingTime);
        }

        PingTraceUtils.TraceIpInfo inInfo = target.hopGroup.first;
        String inIp = inInfo.traceIp;
        int inDelay = averageDelay(inInfo.delays);
        call.withParams("in_ip", inIp);
        call.withParams("in", String.valueOf(inDelay));

        PingTraceUtils.TraceIpInfo inLastInfo1 = target.hopGroup.second;
        String inLastIp1 = inLastInfo1.traceIp;
        int inLastDelay1 = averageDelay(inLastInfo1.delays);
        call.withParams("in_last_ip", inLastIp1);
        call.withParams("in_last", String.valueOf(inLastDelay1));

        PingTraceUtils.TraceIpInfo out1Info = target.hopGroup.third;
        String out1Ip = out1Info.traceIp;
        int out1Delay = averageDelay(out1Info.delays);
        call.withParams("out_1_ip", out1Ip);
        call.withParams("out_1", String.valueOf(out1Delay));

        PingTraceUtils.TraceIpInfo out2Info = target.hopGroup.fourth;
        String out2Ip = out2Info.traceIp;
        int out2Delay = averageDelay(out2Info.delays);
        call.withParams("out_2_ip", out2Ip);
        call.withParams("out_2", String.valueOf(out2Delay));

        String serverIp = target.hopGroup.server.traceIp;
        int serverDelay = -1;
        // server_ip names the local IP and vip type whatever address the trace reached.
        String localAddr = RouterState.getLocalIp() + ":" + RouterState.getVipType();

        call.withParams("server_ip", localAddr);
        // reuse the traced delay when the last hop is the server itself
        if (!serverIp.isEmpty() && serverIp.equals(RouterState.getLocalIp())) {
            serverDelay = averageDelay(target.hopGroup.server.delays);
        } else {
            serverDelay = PingTraceUtils.pingDelay(RouterState.getLocalIp(), mode);
        }
        call.withParams("server", String.valueOf(serverDelay));
        call.withParams("trace", String.valueOf(target.toHopString()));
    }

    /**
     * Averages the non-negative delays with integer division and skips negatives, remembering the
     * last one. [10, -2, 21] gives 31 / 2 = 15; [-3, -5] gives -5; a null or empty list, or [0, 0]
     * whose sum is 0, gives -1.
     */
    public static int averageDelay(List delays) {
        int invalidDelay = -1;
        if (delays != null) {
            if (delays.size() != 0) {
                int sum = 0;
                int validCount = 0;
                Iterator it = delays.iterator();
                while (it != null && it.hasNext()) {
                    int delay = ((Integer) it.next()).intValue();
                    if (delay < 0) {
                        invalidDelay = delay;
                    } else {
                        validCount++;
                        sum += delay;
                    }
                }

                if (sum <= 0 || validCount <= 0) {
                    TouchLogger.debug("PreciseKartinQuery:::getTraceInfos countAvgDelay invalidDelay:" + invalidDelay);
                } else {
                    int avg = sum / validCount;
                    TouchLogger.debug("PreciseKartinQuery:::getTraceInfos countAvgDelay sum:" + sum + ", count:" + validCount);
                    return avg;
                }
            }
        }

        return invalidDelay;
    }

    /**
     * Joins the parts with semicolons, e.g. L, 4, R, S, C, 1 gives L;4;R;S;C;1; a null part
     * becomes the text null.
     */
    public final String makeLinkKey(String localIp, int netType, String routerIp, String ssId, String clientIp, int option) {
        return localIp + ";" + netType + ";" + routerIp + ";" + ssId + ";" + clientIp + ";" + option;
    }

    /**
     * Outcome of query: code 0 carries the session name in msg, negative codes carry errorJson
     * text.
     */
    public static class QueryResult {
        public int code = 0;
        public String msg = "";

        public QueryResult(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * Wraps the message as {"errmsg": message}; returns an empty string if the JSON put
         * throws.
         */
        public static String errorJson(String message) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("errmsg", message);
                return jsonObj.toString();
            } catch (Exception e) {
                return "";
            }
        }
    }
}
