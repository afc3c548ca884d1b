/*
 * Fixed-window limiter: a new window opens once interval ms have passed since the current one
 * began, and the count resets then.
 */
package com.ai.aif.csf.executor.request.tps;

/**
 * 一个服务的TPS统计：每个interval毫秒的时间窗内最多允许rate次调用。
 */
public class StatItem {
    private final String name;
    private final int rate;
    private final long interval;
    private long windowStart;
    private int count;

    public StatItem(String name, int rate, long interval) {
        this.name = name;
        this.rate = rate;
        this.interval = interval;
        this.windowStart = System.currentTimeMillis();
    }

    public synchronized boolean isAllowable(String serviceCode) {
        long now = System.currentTimeMillis();
        // Example: with rate 2 and interval 1000, calls at 0 and 10 ms pass, one at 20 ms fails,
        // and one at 1000 ms opens a new window and passes.
        if (now - windowStart >= interval) {
            windowStart = now;
            count = 0;
        }
        if (count >= rate) {
            return false;
        }
        count++;
        return true;
    }

    @Override
    public String toString() {
        return name + "[rate=" + rate + ",interval=" + interval + "]";
    }
}
