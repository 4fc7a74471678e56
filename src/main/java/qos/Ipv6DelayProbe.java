/*
 * Measures delay over IPv6 through a native call. Each request carries this probe's seed and
 * session id, which are fixed at construction, plus fresh sequence and request numbers from the
 * inherited counters. The result is normalized and recorded before it is returned. The fast flag
 * only switches the ping count, 13 instead of 12.
 */
package qos;

import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.utils.EmulatorDetector;

public class Ipv6DelayProbe extends ProbeTask {
    public long seed = 0;
    public int sessionId = 0;
    public static int normalPingCount = 12;
    public static int fastPingCount = 13;


    public Ipv6DelayProbe(String host, int port, int timeout, RouterInfo info) {
        super(host, port, timeout, info);
        initSession();
    }

    @Override
    public int measureDelay(int ip6Delay, String ipv4, boolean fast) {
        if (buffer == null) {
            return -1;
        }
        int count = fast ? fastPingCount : normalPingCount;
        int seq = seqCounter.incrementAndGet();
        int reqId = idCounter.incrementAndGet();
        int delay = normalizeDelay(MnaJniWrapper.getV6DelayWithFpsApm(handle, buffer, address, seq, count,
                (int) seed, sessionId, reqId, ipv4, ip6Delay));
        recordDelay(delay);
        return delay;
    }


    /**
     * sessionId hashes the seed's decimal digits joined with the current time in milliseconds, so
     * it varies with when the probe is built.
     */
    public final void initSession() {
        seed = EmulatorDetector.getSeed(AppContext.getContext(), true);
        sessionId = (String.valueOf(seed) + System.currentTimeMillis()).hashCode();
    }

}
