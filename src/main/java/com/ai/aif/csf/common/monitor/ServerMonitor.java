/*
 * JMX bean whose getters read live values on each call. Thread pool figures come from
 * FutureManager's ThreadPoolMetrics, the busy flag from FutureManager, and per-service counts from
 * RecordFilter. Nothing is cached here.
 */
package com.ai.aif.csf.common.monitor;

import com.ai.aif.csf.executor.monitor.ThreadPoolMetrics;
import com.ai.aif.csf.executor.request.filter.RecordFilter;
import com.ai.aif.csf.executor.request.worker.FutureManager;

import java.util.Map;

public class ServerMonitor implements ServerMonitorMBean {

    /**
     * Wraps any failure in an unchecked IllegalStateException because the MBean getters declare no
     * checked exceptions; the JMX client then sees the read fail.
     */
    private static ThreadPoolMetrics metrics() {
        try {
            return FutureManager.getInstance().getThreadPoolMetrics();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public int getTotalThreadNum() {
        return metrics().getTotalThreadNum();
    }

    @Override
    public int getQueueLength() {
        return metrics().getQueueLength();
    }

    @Override
    public int getCurrentActiveThreadNum() {
        return metrics().getCurrentActiveThreadNum();
    }

    @Override
    public int getCurrentUsedQueueLength() {
        return metrics().getCurrentUsedQueueLength();
    }

    @Override
    public boolean isBusy() {
        try {
            // Same wrapping as metrics(), for the busy flag.
            return FutureManager.getInstance().isBusy();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public Map<String, Long> getServiceRecords() {
        return RecordFilter.getRecords();
    }
}
