/*
 * Runs the system ping command as a child process and parses its text output, both to measure
 * delay to a host and to discover route hops by sending single pings with a growing TTL. doPing
 * builds the command, reads output line by line, collects per-packet delays and the rtt average,
 * and wraps them in a PingResult whose avgDelay is a delay in ms or a negative code. traceRoute
 * calls traceHop for TTL 1 upward, sorts each answering address with IpUtil, and fills a
 * TraceHopGroup until the requested TargetHopType is found. pingTraceHops can then re-ping every
 * recorded hop. The find methods chain resolveCheckIp, a 30-hop trace without re-pinging, and
 * return the target hop's address.
 */
package com.tencent.mna.base.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qos.AppContextHolder;
import qos.IpUtil;
import qos.QosConfig;
import qos.TouchLogger;

/**
 * 链路探测模块
 * <p>PingTraceUtils负责ip/域名 ping命令与traceroute解析</p>
 */

public final class PingTraceUtils {
    /**
     * Landmark on the route at which traceRoute stops and which it stores in targetHop; each value
     * maps to one slot of TraceHopGroup in declaration order.
     */
    public enum TargetHopType {
        INNER_LAN_FIRST,
        INNER_LAN_FIRST_2,
        INNER_LAN_LAST,
        OUTER_WLAN_FIRST,
        OUTER_WLAN_LAST_2,
        OUTER_WLAN_LAST,
    }

    /**
     * Takes the dotted IPv4 address after "From ", as ping prints for a reply from a router rather
     * than the target; a match marks the hop as not the destination.
     */
    private static final Pattern FROM_IP_PATTERN = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}");
    /**
     * Captures whatever text lies between lowercase "from " and ": icmp_seq=1 ttl=", the shape of
     * the target's own echo reply; traceHop treats a match as reaching the destination.
     */
    private static final Pattern FROM_HOST_PATTERN = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)");
    /**
     * Lazily captures the text between "time=" and "ms", e.g. "time=12.3ms" yields "12.3".
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("(?<=time=).*?(?=ms)");

    /**
     * Runs doPing and logs the whole result, including the captured output, before returning it.
     */
    public static PingResult ping(String ip, int count, int intervalMills, int pkgTimeoutMills) {
        PingResult result = doPing(ip, count, intervalMills, pkgTimeoutMills);
        TouchLogger.info(result.toString());
        return result;
    }

    /**
     * Uses a 200 ms interval and a 1000 ms per-packet timeout and keeps only avgDelay, so callers
     * see a rounded-up ms value or one of doPing's negative codes.
     */
    public static int pingDelay(String ip, int count) {
        final PingResult pingResult = PingTraceUtils.ping(ip, count, 200, 1000);
        return pingResult.avgDelay;
    }

    /**
     * Ends a probe's process and closes its reader, either of which may be null; failures are
     * ignored.
     */
    private static void release(Process proc, BufferedReader reader) {
        if (null != proc) {
            try {
                proc.destroy();
            } catch (Throwable e) {
            }
        }
        if (null != reader) {
            try {
                reader.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * A non-empty currentCheckIp is returned as is. An empty one stays unless the CHECK_ALL_VPN_IP
     * switch is on; then externalIp is used, first resolved through IpUtil.resolveHost, and if
     * that result is not a valid IP the empty value is kept. An empty externalIp is returned
     * without resolving.
     */
    public static String resolveCheckIp(String currentCheckIp, String externalIp) {
        String result = currentCheckIp;
        if (IpUtil.isEmptyIp(currentCheckIp)) {
            if (!FeatureSwitch.isEnabled(AppContextHolder.getContext(), "CHECK_ALL_VPN_IP")) {
                return result;
            }
            if (!IpUtil.isEmptyIp(externalIp)) {
                externalIp = IpUtil.resolveHost(externalIp);
                if (!IpUtil.isValidIp(externalIp)) {
                    return result;
                }
            }
            // Only an empty current IP gives way to the external one.
            result = externalIp;
        }

        return result;
    }

    /**
     * avgDelay ends as the ceiling of the rtt average, or else the last per-line value; codes are
     * -3 for an empty, all-zero or broadcast target, -5 on an emulator, -1 when nothing parsed and
     * the exit code is outside 0 to 2, and -4 after an exception.
     */
    private static PingResult doPing(String ip, int count, int intervalMills, int pkgTimeoutMills) {
        long start = System.currentTimeMillis();
        PingResult result = new PingResult(start, ip, count, intervalMills, pkgTimeoutMills);
        // These targets are rejected before any process is started.
        if (TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip) || "255.255.255.255".equals(ip)) {
            return PingResult.withFailCode(result, -3);
        }

        if (EmulatorDetector.isEmulator()) {
            TouchLogger.debug("Emulator not support ping");
            return PingResult.withFailCode(result, -5);
        }

        Process proc = null;
        BufferedReader reader = null;
        // The interval is floored at 200 ms and written in seconds with three decimals, e.g. 150
        // ms becomes "0.200"; the US locale keeps a dot as the decimal separator.
        double intervalSecond = Math.max(intervalMills, 200) / 1000.00F;
        String i = String.format(QosConfig.usLocale, "%.3f", intervalSecond);
        // The timeout is floored at 1000 ms, e.g. 500 gives "-W 1.000"; the same value is recorded
        // as the delay of a lost packet.
        int timeoutMills = Math.max(pkgTimeoutMills, 1000);
        // ping -c count -W timeout -i interval ip
        String w = String.format(QosConfig.usLocale, "%.3f", (double) (timeoutMills / 1000.00F));
        String[] cmd = new String[]{
                "ping",
                "-c",
                String.valueOf(count),
                "-W",
                w,
                "-i",
                i,
                ip
        };

        String line = null;
        String lastLine = null;
        // -1000 means no delay parsed yet; only this value, with an unusual exit code, becomes the
        // -1 result.
        int delay = -1000;
        try {
            proc = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            ArrayList<Integer> resultDelay = new ArrayList<>();
            long tm = System.currentTimeMillis();
            while (true) {
                line = reader.readLine();
                if (null != line) {
                    // Captured output stops growing at 4096 chars, but the line crossing that
                    // limit is appended whole, so screenOutput can be slightly longer.
                    if (sb.length() < 4096) {
                        if (sb.length() > 0) {
                            sb.append("\n");
                        }
                        sb.append(line);
                    }
                    try {
                        // A reply line with a time adds its ceiling, e.g. 12.3 gives 13; one
                        // without a time counts as lost, adding timeoutMills to the list while
                        // delay becomes -4.
                        if (line.contains("icmp_seq=")) {
                            Matcher matcher = TIME_PATTERN.matcher(line);
                            if (matcher.find()) {
                                String avg = matcher.group();
                                double delayDouble = Double.parseDouble(avg);
                                delay = (int) Math.ceil(delayDouble);
                                resultDelay.add(delay);
                            } else {
                                delay = timeoutMills;
                                resultDelay.add(delay);
                                delay = -4;
                            }
                        } else if (line.contains("100% packet loss")) {
                            delay = timeoutMills;
                            resultDelay.add(delay);
                            delay = -4;
                        }
                    } catch (Exception e) {
                        TouchLogger.warn("ping, ping get every time exception:" + e);
                    }
                    // Kept so the final rtt summary can be read after the stream ends.
                    lastLine = line;
                } else {
                    break;
                }
            }
            result.results = resultDelay;
            result.targetCmd = TextUtils.join(" ", cmd);
            result.screenOutput = sb.toString();
            // 最后一行为rtt统计时，取其中的平均时延
            if (null != lastLine && lastLine.contains("rtt")) {
                // For "rtt min/avg/max/mdev = 10.1/12.4/15.0/2.1 ms" the trimmed text between '='
                // and "ms" is cut between its first and second '/', giving 12.4, whose ceiling 13
                // replaces any per-packet value.
                String avg = lastLine.substring(lastLine.indexOf('=') + 1, lastLine.indexOf("ms"));
                avg = avg.trim();

                int idx1 = avg.indexOf('/');
                int idx2 = avg.indexOf('/', idx1 + 1);
                avg = avg.substring(idx1 + 1, idx2).trim();
                double delayDbl = Double.parseDouble(avg);
                delay = (int) Math.ceil(delayDbl);
            }

            //判断是否是不允许
            int code = proc.waitFor();
            // Exit codes 0, 1 and 2 all pass, so a run with losses still reports its delay; with
            // one of those codes and nothing parsed, -1000 itself is returned.
            if (delay == -1000 && (code != 0 && code != 1 && code != 2)) {
                TouchLogger.debug("ping, ping IP not support, exitValue:" + code);
                return PingResult.withFailCode(result, -1);
            } else {
                return PingResult.withFailCode(result, delay);
            }
        } catch (Throwable e) {
            TouchLogger.debug("ping, ping IP parse exception:" + e);
        } finally {
            // Runs on every path, including the returns inside the try block.
            release(proc, reader);
        }

        // Reached only after an exception was caught above.
        return PingResult.withFailCode(result, -4);
    }

    /**
     * Sends one ping with TTL hopNums and a one-second deadline. A router reply sets traceIp and
     * records wall-clock time since just before exec, so process start-up is included; a
     * destination reply sets isDstHop and records its own time= value, or -4 when absent. Unusable
     * targets give an info with blank traceIp; an emulator or an exit code outside 0 to 2 give the
     * shared EMPTY, which makes traceRoute stop.
     */
    private static TraceIpInfo traceHop(String hop, int hopNums) {
        TraceIpInfo info = new TraceIpInfo(hop, hopNums);
        if (TextUtils.isEmpty(hop) || "0.0.0.0".equals(hop) || "255.255.255.255".equals(hop)) {
            return info;
        }

        if (EmulatorDetector.isEmulator()) {
            TouchLogger.debug("Emulator not support ping trace");
            return TraceIpInfo.EMPTY;
        }

        StringBuilder output = new StringBuilder();
        String[] cmd = new String[]{
                "ping",
                "-w",
                "1",
                "-c",
                "1",
                "-t",
                String.valueOf(hopNums),
                hop
        };

        long start = System.currentTimeMillis();
        BufferedReader reader = null;
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
            String line;
            while (true) {
                line = reader.readLine();
                if (null != line) {
                    // Lines are joined with no separator, so the patterns search the whole output
                    // as one string.
                    output.append(line);
                } else {
                    break;
                }
            }

            reader.close();
            int code = proc.waitFor();
            if (code != 0 && code != 1 && code != 2) {
                return TraceIpInfo.EMPTY;
            }

            line = output.toString();
            Matcher matcher = FROM_IP_PATTERN.matcher(line);
            if (matcher.find()) {
                info.traceIp = matcher.group();
                info.isDstHop = false;
                int delay = (int) (System.currentTimeMillis() - start);
                info.delays.add(delay);
            } else {
                matcher = FROM_HOST_PATTERN.matcher(line);
                // When neither pattern matches, traceIp stays blank and no delay is added;
                // traceRoute counts this as an unresolved hop.
                info.isDstHop = matcher.find();
                if (info.isDstHop) {
                    info.traceIp = matcher.group();
                    matcher = TIME_PATTERN.matcher(line);
                    if (matcher.find()) {
                        String dstDelay = matcher.group();
                        double dstDelayDouble = Double.parseDouble(dstDelay);
                        // Rounded up before storing, e.g. 7.2 gives 8.
                        dstDelayDouble = (int) Math.ceil(dstDelayDouble);
                        info.delays.add((int) dstDelayDouble);
                    } else {
                        info.delays.add(-4);
                    }
                }
            }
        } catch (Throwable e) {
        } finally {
            // As in ping: the process is ended and the reader closed on every path.
            release(proc, reader);
        }

        return info;
    }

    /**
     * Probes TTL 1 up to MAX_HOP, appending each hop to result.hops, and stops at the first of:
     * the requested landmark found, the destination reached, EMPTY from traceHop, an exception, or
     * five unresolved hops before any resolved one.
     */
    private static TraceRouteResult traceRoute(String ip, TargetHopType targetHopType, int MAX_HOP) {

        // Only unanswered hops before the first resolved address count toward this limit; gaps
        // later on the route do not.
        int NULL_MAX = 5;
        boolean needSearchOuter = false;
        int outerHop = 0;
        int innerHop = 0;
        int nullHop = 0;
        // Both start as hop-0 infos and are updated only at the end of each pass, so when a
        // landmark is found they hold an earlier qualifying hop, not the current one.
        TraceIpInfo innerLanLast = new TraceIpInfo(ip, nullHop);
        TraceIpInfo outerWlanLast2 = new TraceIpInfo(ip, nullHop);
        TraceRouteResult result = new TraceRouteResult(ip, targetHopType, MAX_HOP, 1);
        try {
            for (int i = 1; i <= MAX_HOP; ++i) {
                if (nullHop >= NULL_MAX) {
                    break;
                }
                TraceIpInfo ipInfo = traceHop(ip, i);
                if (ipInfo == null || ipInfo == TraceIpInfo.EMPTY) {
                    TouchLogger.debug("getTraceInfos failed, trace not support, " + ipInfo
                            + ", targetHopType:" + targetHopType
                            + ", maxHop:" + MAX_HOP);
                    break;
                }

                String checkIp = ipInfo.traceIp;
                result.hops.add(ipInfo);
                TouchLogger.debug("getTraceInfos loop " + ipInfo
                        + ", targetHopType:" + targetHopType
                        + ", maxHop:" + MAX_HOP);
                boolean isResolvedHop = IpUtil.isValidIp(checkIp);
                if (isResolvedHop) {

                    needSearchOuter = true;

                    // Hops count as inner only until the first outer hop; after that even an inner
                    // address raises outerHop, e.g. inner, inner, outer, inner gives innerHop 2
                    // and outerHop 2.
                    if (IpUtil.isInnerIp(checkIp) && outerHop <= 0) {
                        innerHop++;
                    } else {
                        ++outerHop;
                    }
                } else {
                    if (!needSearchOuter) {
                        ++nullHop;
                    }
                }

                // Each slot is filled once: its hop stays 0 until set, and traced hops use TTL 1
                // or more.
                boolean found = innerHop == 1 && 0 == result.hopGroup.innerLanFirst.hop;
                if (found) {
                    TouchLogger.info("getTraceInfos [FINAL][IN_1] "
                            + ipInfo + ", targetHopType:" + targetHopType
                            + ", maxHop:" + MAX_HOP);
                    result.hopGroup.innerLanFirst = ipInfo;
                    if (targetHopType == TargetHopType.INNER_LAN_FIRST) {
                        result.targetHop = ipInfo;
                        break;
                    }
                }

                found = innerHop == 2 && 0 == result.hopGroup.innerLanSecond.hop;
                if (found) {
                    TouchLogger.info("getTraceInfos [FINAL][IN_2] "
                            + ipInfo + ", targetHopType:" + targetHopType
                            + ", maxHop:" + MAX_HOP);
                    result.hopGroup.innerLanSecond = ipInfo;
                    if (targetHopType == TargetHopType.INNER_LAN_FIRST_2) {
                        result.targetHop = ipInfo;
                        break;
                    }
                }

                // On the first outer hop, the previous resolved hop becomes innerLanLast; if the
                // first resolved hop is already outer, innerLanLast is still the hop-0 info.
                found = outerHop == 1 && result.hopGroup.outerWlanFirst.hop == 0;
                if (found) {
                    TouchLogger.info("getTraceInfos [FINAL][IN_-1] "
                            + innerLanLast + ", targetHopType:" + targetHopType
                            + ", maxHop:" + MAX_HOP);
                    TouchLogger.info("getTraceInfos [FINAL][OUT_1] "
                            + ipInfo + ", targetHopType:" + targetHopType
                            + ", maxHop:" + MAX_HOP);
                    result.hopGroup.innerLanLast = innerLanLast;
                    result.hopGroup.outerWlanFirst = ipInfo;
                    if (targetHopType == TargetHopType.INNER_LAN_LAST) {
                        result.targetHop = innerLanLast;
                        break;
                    } else if (targetHopType == TargetHopType.OUTER_WLAN_FIRST) {
                        result.targetHop = ipInfo;
                        break;
                    }
                }

                // outerWlanLast2 here is the last earlier resolved hop that IpUtil finds neither
                // inner nor private, or the hop-0 info if there was none.
                found = ipInfo.isDstHop && result.hopGroup.outerWlanLast.hop == 0;
                if (found) {
                    TouchLogger.info("getTraceInfos [FINAL][OUT_-2] "
                            + outerWlanLast2 + ", targetHopType:" + targetHopType
                            + ", maxHop:" + MAX_HOP);
                    TouchLogger.info("getTraceInfos [FINAL][OUT_-1] "
                            + ipInfo + ", targetHopType:" + targetHopType
                            + ", maxHop:" + MAX_HOP);
                    result.hopGroup.outerWlanLastSecond = outerWlanLast2;
                    result.hopGroup.outerWlanLast = ipInfo;
                    if (targetHopType == TargetHopType.OUTER_WLAN_LAST_2) {
                        result.targetHop = outerWlanLast2;
                        break;
                    } else if (targetHopType == TargetHopType.OUTER_WLAN_LAST) {
                        result.targetHop = ipInfo;
                        break;
                    }
                }

                // Reaching the destination ends the trace even when no landmark matched, leaving
                // targetHop at its blank default.
                if (ipInfo.isDstHop) {
                    TouchLogger.debug("getTraceInfos failed, reach dst " + ipInfo
                            + ", targetHopType:" + targetHopType
                            + ", maxHop:" + MAX_HOP);
                    break;
                }

                // Run after the checks above so these two lag one hop behind the current one.
                if (isResolvedHop && !IpUtil.isInnerIp(checkIp) && !IpUtil.isPrivateIp(checkIp)) {
                    outerWlanLast2 = ipInfo;
                    innerLanLast = ipInfo;
                } else if (isResolvedHop) {
                    innerLanLast = ipInfo;
                }
            }
        } catch (Throwable e) {
            TouchLogger.debug("getTraceInfos host:" + ip +
                    ", targetHopType:" + targetHopType
                    + ", maxHop:" + MAX_HOP
                    + ", exception:" + e);
        }

        return result;
    }

    /**
     * Replaces each hop's delays with pingCount fresh samples taken in rounds: each round pings
     * every hop once through pingDelay, so samples of different hops alternate in time. Hops
     * without a valid IP get -4 per round. A null input returns null; pingCount of zero or less
     * keeps the delays from tracing.
     */
    public static TraceRouteResult pingTraceHops(TraceRouteResult traceRouteResult, int pingCount) {
        if (traceRouteResult == null) {
            return null;
        }

        if (pingCount <= 0) {
            return traceRouteResult;
        }

        for (TraceIpInfo ipInfo : traceRouteResult.hops) {
            // Cleared first so the trace's own timing does not mix with the ping samples.
            ipInfo.delays.clear();
        }

        for (int i = 0; i < pingCount; ++i) {
            for (TraceIpInfo ipInfo : traceRouteResult.hops) {
                if (!IpUtil.isValidIp(ipInfo.traceIp)) {
                    ipInfo.delays.add(-4);
                    continue;
                }
                int delay = pingDelay(ipInfo.traceIp, 1);
                ipInfo.delays.add(delay);
                TouchLogger.debug("getTraceInfos loop ping cnt: " + (i + 1)
                        + ", " + ipInfo
                        + ", delays=" + Arrays.toString(ipInfo.delays.toArray()));
            }
        }

        return traceRouteResult;
    }

    /**
     * traceRoute always returns a result, so the null branch of pingTraceHops is not taken here.
     */
    public static TraceRouteResult traceRouteWithHops(String ip, TargetHopType targetHopType, int pingCount, int maxHop) {
        TraceRouteResult routeResult = traceRoute(ip, targetHopType, maxHop);
        routeResult = pingTraceHops(routeResult, pingCount);
        return routeResult;
    }

    /**
     * pingCount 0 keeps the trace delays; the returned traceIp is blank when the landmark was not
     * reached within 30 hops.
     */
    private static String findHopIp(String ip, TargetHopType targetHopType) {
        TraceRouteResult routeResult = traceRouteWithHops(ip, targetHopType, 0, 30);
        return routeResult.targetHop.traceIp;
    }

    public static String findInnerLanFirstHop(String user, String external) {
        String ip = resolveCheckIp(user, external);
        return findHopIp(ip, TargetHopType.INNER_LAN_FIRST);
    }

    public static String findOuterWlanFirstHop(String user, String external) {
        String ip = resolveCheckIp(user, external);
        return findHopIp(ip, TargetHopType.OUTER_WLAN_FIRST);
    }

    public static String findInnerLanLastHop(String user, String external) {
        String ip = resolveCheckIp(user, external);
        return findHopIp(ip, TargetHopType.INNER_LAN_LAST);
    }

    /**
     * Uses OUTER_WLAN_LAST_2, so the result is the last outer hop before the destination, not the
     * destination.
     */
    public static String findOuterWlanLastHop(String user, String external) {
        String ip = resolveCheckIp(user, external);
        return findHopIp(ip, TargetHopType.OUTER_WLAN_LAST_2);
    }

    /**
     * Pings the first target pingCount times and, when a second is given, the second too, and
     * keeps the better one. Without a second target the first address and its delay are returned
     * whatever the value; "null" and -1 then appear only in the log.
     */
    public static PingEdgeResult pingEdge(String ipOrDomain1, String ipOrDomain2, int pingCount){
        PingEdgeResult result = new PingEdgeResult();
        String ip1 = IpUtil.normalizeIp(ipOrDomain1);
        String ip2;
        int delay1 = pingDelay(ip1, pingCount);
        int delay2;
        if (ipOrDomain2 == null || ipOrDomain2.length() <= 0) {
            result.delay = delay1;
            result.ip = ip1;
            ip2 = "null";
            delay2 = -1;
        } else {
            // Examples of the choice below: delays 30 and 25 pick ip2; 30 and -4 pick ip1; -4 and
            // -4 pick ip2 with -4.
            ip2 = IpUtil.normalizeIp(ipOrDomain2);
            delay2 = pingDelay(ip2, pingCount);
            // ip1 is chosen if its delay is positive and ip2 failed (a negative code) or is
            // strictly slower. Ties and every other case choose ip2.
            if (delay1 > 0 && (delay2 < 0 || delay1 < delay2)) {
                result.delay = delay1;
                result.ip = ip1;
            } else {
                result.delay = delay2;
                result.ip = ip2;
            }
        }

        TouchLogger.debug("pingEdge ip:" + ip1 + ", delay1:" + delay1 +
                ", ip2:" + ip2 + ", delay2:" + delay2 +
                ", pingDelay:" + result.delay);
        return result;
    }

    /**
     * Filled by pingEdge with the chosen address and its pingDelay value.
     */
    public static class PingEdgeResult {
        public String ip = "";
        public int delay = -1;
    }

    /**
     * One traced hop: host is the probed target, hop the TTL used, traceIp the address that
     * answered or blank. EMPTY is compared by identity in traceRoute, so traceHop returns it only
     * to end the trace.
     */
    public static class TraceIpInfo {
        public static final TraceIpInfo EMPTY = new TraceIpInfo("", 0);
        public String traceIp = "";
        public int hop = 0;
        public String host = "";
        public boolean isDstHop = false;
        /**
         * Holds the trace sample at first, then one sample per round after pingTraceHops.
         */
        public List<Integer> delays = new ArrayList<>();

        public TraceIpInfo(String host, int hop) {
            this.host = host;
            this.hop = hop;
        }

        @Override
        public String toString() {
            return "TraceIpInfo{" +
                    "traceIp='" + traceIp + '\'' +
                    ", hop=" + hop +
                    ", host='" + host + '\'' +
                    ", isDstHop=" + isDstHop +
                    '}';
        }
    }

    /**
     * Named landmarks of one route; every slot starts with hop 0, which traceRoute reads as not
     * found yet.
     */
    public static class TraceHopGroup {
        public TraceIpInfo innerLanFirst = new TraceIpInfo("", 0);
        public TraceIpInfo innerLanSecond = new TraceIpInfo("", 0);
        public TraceIpInfo innerLanLast = new TraceIpInfo("", 0);
        public TraceIpInfo outerWlanFirst = new TraceIpInfo("", 0);
        public TraceIpInfo outerWlanLastSecond = new TraceIpInfo("", 0);
        public TraceIpInfo outerWlanLast = new TraceIpInfo("", 0);
    }

    public static class TraceRouteResult {
        public List<TraceIpInfo> hops = new ArrayList<>();
        /**
         * Stays blank, with traceIp "", when the requested landmark is not reached.
         */
        public TraceIpInfo targetHop = new TraceIpInfo("", 0);
        public TraceHopGroup hopGroup = new TraceHopGroup();

        public TraceRouteResult(String host, TargetHopType targetHopType, int maxHop, int funcVersion) {
        }

        public String toHopString() {
            StringBuilder traceHops = new StringBuilder();
            for (TraceIpInfo hop : hops) {
                if (hop.traceIp.isEmpty()) {
                    continue;
                }
                if (traceHops.length() > 0) {
                    traceHops.append(";");
                }
                traceHops.append(hop.hop).append("@")
                        .append(hop.traceIp).append("@");
                for (Integer delay : hop.delays) {
                    traceHops.append(delay.intValue()).append("_");
                }
                // Drops the "_" after the last delay.
                if (!hop.delays.isEmpty()) {
                    traceHops.deleteCharAt(traceHops.length() - 1);
                }
            }
            return traceHops.toString();
        }
    }

    public static class PingResult {
        public long startTimeMillis;
        public String host = "";
        public int count = 0;
        public int intervalMills = -1;
        public int pkgTimeoutMills = -1;
        /**
         * An immutable empty list until doPing assigns its own list; early failures keep it empty.
         */
        public List<Integer> results = Collections.emptyList();
        public int avgDelay = -1000;
        public long totalUseTime = -100;
        public String targetCmd = "";
        public String screenOutput = "";

        private PingResult(long start, String ip, int count, int intervalMills, int pkgTimeoutMills) {
            this.startTimeMillis = start;
            this.host = ip;
            this.count = count;
            this.intervalMills = intervalMills;
            this.pkgTimeoutMills = pkgTimeoutMills;
        }

        /**
         * Used for every outcome, success included: stamps totalUseTime, stores code as avgDelay
         * and returns the same instance.
         */
        public static PingResult withFailCode(PingResult result, int code) {
            return result.finish(code);
        }

        private PingResult finish(int delay) {
            this.totalUseTime = System.currentTimeMillis() - startTimeMillis;
            this.avgDelay = delay;
            return this;
        }

        /**
         * e.g. results 13, 1000, 12 give "13_1000_12".
         */
        public String joinDelays() {
            return TextUtils.join("_", results);
        }

        @Override
        public String toString() {
            return "PingResult{" +
                    "avgDelay=" + avgDelay +
                    ", host='" + host + '\'' +
                    ", count=" + count +
                    ", intervalMills=" + intervalMills +
                    ", pkgTimeoutMills=" + pkgTimeoutMills +
                    ", results=" + Arrays.toString(results.toArray(new Integer[0])) +
                    ", totalUseTime=" + totalUseTime +
                    ", targetCmd='" + targetCmd + '\'' +
                    ", screenOutput='" + screenOutput + '\'' +
                    '}';
        }
    }

}
