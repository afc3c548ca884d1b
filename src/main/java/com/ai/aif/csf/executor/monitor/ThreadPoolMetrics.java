/*
 * Serializable snapshot of a request thread pool, filled by chaining the with methods, each of
 * which sets one field and returns this, e.g. new
 * ThreadPoolMetrics().withTotalThreadNum(10).withQueueLength(100). Fields left unset read as 0,
 * and none of them is synchronized.
 */
package com.ai.aif.csf.executor.monitor;

import java.io.Serializable;

/**
 * 请求线程池的指标。
 */
public class ThreadPoolMetrics implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Capacity values sit beside current usage; values are stored as given, with no check that the
     * used amounts stay within the totals.
     */
    private int totalThreadNum;
    private int queueLength;
    private int currentActiveThreadNum;
    private int currentUsedQueueLength;

    public ThreadPoolMetrics withTotalThreadNum(int totalThreadNum) {
        this.totalThreadNum = totalThreadNum;
        return this;
    }

    public ThreadPoolMetrics withQueueLength(int queueLength) {
        this.queueLength = queueLength;
        return this;
    }

    public ThreadPoolMetrics withCurrentActiveThreadNum(int currentActiveThreadNum) {
        this.currentActiveThreadNum = currentActiveThreadNum;
        return this;
    }

    public ThreadPoolMetrics withCurrentUsedQueueLength(int currentUsedQueueLength) {
        this.currentUsedQueueLength = currentUsedQueueLength;
        return this;
    }

    public int getTotalThreadNum() {
        return totalThreadNum;
    }

    public int getQueueLength() {
        return queueLength;
    }

    public int getCurrentActiveThreadNum() {
        return currentActiveThreadNum;
    }

    public int getCurrentUsedQueueLength() {
        return currentUsedQueueLength;
    }
}
