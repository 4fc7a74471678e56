/*
 * Sends forward probes, forward payloads and edge probes through two native socket descriptors
 * from MnaJniWrapper, with subclasses doing the actual sends. Forward sends go to speedIp and
 * forwardPort, carry a fresh sequence number and pass through adjustDelay, which folds a run of
 * 999 results into -10. After each send, rebuildBrokenFd swaps out a descriptor that reported a
 * transient error, and the optional FdListener is told of every descriptor opened or closed. reset
 * closes both for good.
 */
package qos;

import com.tencent.mna.base.jni.MnaJniWrapper;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ForwardSpeedTester implements NetworkAdapter {

    /**
     * Each counter is incremented before use, so the first forward probe carries 200001, the first
     * payload 1 and the first edge probe 300001.
     */
    public final AtomicInteger forwardSeq = new AtomicInteger(200000);
    public final AtomicInteger msgSeq = new AtomicInteger(0);
    public final AtomicInteger edgeSeq = new AtomicInteger(300000);

    public final FdListener fdListener;
    /**
     * Number of consecutive 999 results that adjustDelay folds into -10; zero or less disables the
     * folding.
     */
    public final int maxContiguousLoss;
    public int contiguousLoss;
    public int forwardFd;
    public int edgeFd;
    public int speedIp;
    public int forwardPort;

    public volatile boolean closed;

    public ForwardSpeedTester(String speedIpStr, int port, int maxContiguousLoss, FdListener listener) {
        contiguousLoss = 0;

        // Both descriptors, and any replacement made in rebuildBrokenFd, are requested with this
        // same value 300.
        final int basicTos = 300;
        forwardFd = MnaJniWrapper.getFd(basicTos);
        edgeFd = MnaJniWrapper.getFd(basicTos);
        speedIp = IpUtil.ipToInt(speedIpStr);
        forwardPort = port;
        this.maxContiguousLoss = maxContiguousLoss;
        fdListener = listener;

        if (listener != null) {
            listener.getStateName(forwardFd);
            listener.getStateName(edgeFd);
        }
        closed = false;
    }

    @Override
    public void setAddress(String ip, int port) {
        speedIp = IpUtil.ipToInt(ip);
        forwardPort = port;
        TouchLogger.debug("ForwardSpeedTester, resetSpeedIp:" + ip + ", forwardPort:" + port);
    }

    @Override
    public void setMode(int tos) {
        // Only the forward descriptor's result is kept and logged; the edge call's result is
        // ignored.
        final int res = MnaJniWrapper.setFdTos(forwardFd, tos);
        MnaJniWrapper.setFdTos(edgeFd, tos);
        TouchLogger.debug("Forward Speed Tester, forwardFd:" + forwardFd + ", edgeFd:" + edgeFd + ", set tos: 0x" + Integer.toHexString(tos) + ", forwardRes:" + res);
    }

    @Override
    public int isModeSupported(int xmitMode) {
        // With speedIp 0 nothing is sent and -1 is returned.
        if (speedIp == 0) {
            return -1;
        }

        final int seq = forwardSeq.incrementAndGet();
        final int res = adjustDelay(sendForwardProbe(forwardFd, speedIp, forwardPort, seq, xmitMode));
        rebuildBrokenFd(res, true);
        return res;
    }

    /**
     * Replaces the forward descriptor when forwardFdFailed is true, else the edge one, but only if
     * NetUtils.isTransientError accepts res and reset has not yet set closed.
     */
    public synchronized void rebuildBrokenFd(final int res, final boolean forwardFdFailed) {

        if (NetUtils.isTransientError(res)) {
            TouchLogger.info("ForwardSpeedTester checkIfRebuildReqFd fd broken, errCode:" + res);

            if (!closed) {
                // The listener hears of the old fd's close, as it does in reset.
                if (fdListener != null) {
                    fdListener.getRetryDelay(forwardFdFailed ? forwardFd : edgeFd);
                }
                MnaJniWrapper.closeFd(forwardFdFailed ? forwardFd : edgeFd);
                if (forwardFdFailed) {
                    forwardFd = 0;
                } else {
                    edgeFd = 0;
                }

                final int newFd = MnaJniWrapper.getFd(300);

                if (fdListener != null) {
                    fdListener.getStateName(newFd);
                }

                if (forwardFdFailed) {
                    forwardFd = newFd;
                } else {
                    edgeFd = newFd;
                }
            }
        }
    }

    /**
     * With maxContiguousLoss 3, results 999, 999, 999 come back as 999, 999, -10 and the count
     * restarts, while any other result resets the count to zero.
     */
    public int adjustDelay(int res) {
        if (res == 999) {
            contiguousLoss++;
            if (maxContiguousLoss > 0 && contiguousLoss >= maxContiguousLoss) {
                res = -10;
                contiguousLoss = 0;
                TouchLogger.debug("Forward adjustDelayForContiguousLoss: " + maxContiguousLoss + ", then delay:" + res);
            }
        } else {
            contiguousLoss = 0;
        }
        return res;
    }

    public abstract int sendForwardProbe(int fd, int ip, int port, int seq, int tos);

    public abstract int sendForwardPayload(int fd, int ip, int port, int seq, int tos, String content);

    public abstract int sendEdgeProbe(int fd, int seq, int tos);

    /**
     * Like isModeSupported, but sends desc with bindState in the tos position and the next msgSeq
     * value.
     */
    @Override
    public int getBindState(int bindState, String desc) {
        if (speedIp == 0) {
            return -1;
        }

        final int seq = msgSeq.incrementAndGet();
        int res = adjustDelay(sendForwardPayload(forwardFd, speedIp, forwardPort, seq, bindState, desc));
        rebuildBrokenFd(res, true);
        return res;
    }

    @Override
    public int getTypeCode(int xmitMode) {
        if (edgeFd == 0) {
            return -1;
        }

        final int seq = edgeSeq.incrementAndGet();

        // Edge results skip adjustDelay, so they never touch the loss count.
        final int res = sendEdgeProbe(edgeFd, seq, xmitMode);

        rebuildBrokenFd(res, false);

        return res;
    }

    @Override
    public synchronized void reset() {
        closed = true;

        if (fdListener != null) {
            fdListener.getRetryDelay(forwardFd);
        }
        MnaJniWrapper.closeFd(forwardFd);
        forwardFd = 0;

        if (fdListener != null) {
            fdListener.getRetryDelay(edgeFd);
        }
        MnaJniWrapper.closeFd(edgeFd);
        edgeFd = 0;
    }
}
