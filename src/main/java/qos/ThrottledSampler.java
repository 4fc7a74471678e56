/*
 * Keeps at most maxSize timestamps as strings, admitting one per intervalMs of wall-clock time
 * while enabled; it starts disabled, and disabling clears the list.
 */
package qos;

import java.util.List;
import java.util.Vector;

/**
 * 采样器
 */
public class ThrottledSampler extends BaseSwitch {
    public int maxSize;// 个数上限
    public long intervalMs;// 单位毫秒
    public long lastTime = 0;// 单位毫秒
    public List items = new Vector();

    public ThrottledSampler(int size, int intervalMs) {
        this.maxSize = size;
        this.intervalMs = intervalMs;
        enabled = false;
    }

    @Override
    public void disable() {
        try {
            super.disable();
            items.clear();
        } catch (Throwable tr) {
        }
    }

    public void recordTimestamp(long time) {
        try {
            if (!enabled) {
                return;
            }

            if (items.size() >= maxSize) {
                return;
            }

            long now = System.currentTimeMillis();
            // The throttle uses the current time, not the recorded value: with intervalMs 1000,
            // calls at 0, 400 and 1200 ms keep the first and third.
            if (lastTime == 0 || now - lastTime >= intervalMs) {
                lastTime = now;
                items.add(String.valueOf(time));
            }
        } catch (Throwable tr) {
        }
    }

    public List getItems() {
        return items;
    }
}
