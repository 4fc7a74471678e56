/*
 * Picks between forwarding and going direct using only the direct path's delay statistics. It
 * compares their average and standard deviation against two integer thresholds, and the generic
 * compare casts its arguments and delegates.
 */
package qos;

import java.io.Serializable;

public class DualTunnelSpeedComparator implements Serializable, ItemComparator {
    public int avgThreshold;
    public int stdThreshold;

    public DualTunnelSpeedComparator(int avgThreshold, int stdThreshold) {
        this.avgThreshold = avgThreshold;
        this.stdThreshold = stdThreshold;
    }

    @Override // qos.ItemComparator
    public int compareItems(DelayStats stats, DelayStats directStats) {
        double average = directStats.average();
        double stdDev = directStats.stdDev();
        TouchLogger.info("DualTunnelSpeedComparator directAvg:" + average + " / " + this.avgThreshold + ", directStd:" + stdDev + " / " + this.stdThreshold);
        // With thresholds 80/20, average 90 with std 10 returns 1, while average 50 with std 15
        // returns -1. The first argument is ignored and 0 is never returned.
        if (average > ((double) this.avgThreshold) || stdDev > ((double) this.stdThreshold)) {
            TouchLogger.info("DualTunnelSpeedComparator return 1, Go Forward");
            return 1;
        }
        TouchLogger.info("DualTunnelSpeedComparator return -1, Go Direct");
        return -1;
    }

    @Override
    public int compare(Object first, Object second) {
        // Arguments that are not DelayStats throw ClassCastException before any comparison runs.
        return compareItems((DelayStats) first, (DelayStats) second);
    }
}
