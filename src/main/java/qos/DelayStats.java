/*
 * Collects integer delay samples under one lock. It keeps the raw samples in a list, with negative
 * samples replaced by maxDelay, and keeps a running total in which any sample at or above a
 * positive maxDelay counts only as maxDelay. average and stdDev therefore work on capped values,
 * while last, joinDelays and copyDelays return the stored samples.
 */
package qos;

import java.util.ArrayList;
import java.util.Vector;

public class DelayStats {
    public ArrayList delays = new ArrayList();
    public long totalDelay = 0L;
    public int cappedCount = 0;
    public int maxDelay;

    public DelayStats(int maxDelay) {
        this.maxDelay = maxDelay;
    }

    public synchronized String joinDelays(String separator) {
        int count = delays.size();
        StringBuilder sb = new StringBuilder(count * 2);
        for (int i = 0; i < count; i++) {
            sb.append(delays.get(i));
            if (i < count - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public synchronized void reset() {
        delays.clear();
        totalDelay = 0L;
        cappedCount = 0;
    }

    public synchronized void addDelay(int delay) {
        // Rejects a sample that would push totalDelay past Long.MAX_VALUE, and stores nothing in
        // that case.
        if (Long.MAX_VALUE - totalDelay < delay) {
            throw new ArithmeticException("addDelay Long overflow");
        }
        // A negative delay is recorded as maxDelay; when maxDelay > 0 it is then also counted as
        // capped.
        if (delay < 0) {
            delay = maxDelay;
        }
        delays.add(Integer.valueOf(delay));

        // Example with maxDelay 500: a delay of 800 is stored as 800 but adds only 500 to
        // totalDelay and increments cappedCount. With maxDelay 0 nothing is ever capped.
        if (maxDelay > 0 && delay >= maxDelay) {
            totalDelay += maxDelay;
            cappedCount++;
        } else {
            totalDelay += delay;
        }
    }

    public synchronized double average() {
        int count = delays.size();
        double avg;
        if (count > 0) {
            avg = (double) totalDelay / (double) count;
        } else {
            avg = 0.0;
        }
        return avg;
    }


    public synchronized int last() {
        int count = delays.size();
        if (count > 0) {
            // The value is the raw stored sample, not capped; -1 signals an empty list.
            return (Integer) delays.get(count - 1);
        }
        return -1;
    }

    public synchronized double stdDev() {
        double sum = 0.0D;
        int count = delays.size();
        double aver;
        if (count > 0) {
            aver = (double) totalDelay / count;
        } else {
            aver = 0.0;
        }

        // Sums the squared deviations of the capped samples from the capped mean. With no samples
        // this computes 0.0 / 0, so the result is NaN.
        for (int i = count - 1; i >= 0; --i) {
            double diff = (double) capDelay((Integer) delays.get(i)) - aver;
            sum += diff * diff;
        }
        return Math.sqrt(sum / count);
    }

    /**
     * Applies the same rule as addDelay: with a cap of 500, 800 maps to 500 and 300 stays 300.
     */
    public final int capDelay(int delay) {
        if (maxDelay > 0 && delay >= maxDelay) {
            return maxDelay;
        }
        return delay;
    }

    /**
     * Copies the list under the lock, so callers can iterate over the snapshot without holding it.
     */
    public synchronized Vector copyDelays() {
        return new Vector(delays);
    }


    public synchronized int count() {
        return delays.size();
    }

    public synchronized int getCappedCount() {
        return cappedCount;
    }
}
