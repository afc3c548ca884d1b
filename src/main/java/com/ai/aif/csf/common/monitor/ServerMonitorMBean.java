/*
 * Management interface; its name ending in MBean makes ServerMonitor a standard MBean exposing
 * these getters as read-only attributes.
 */
package com.ai.aif.csf.common.monitor;

import java.util.Map;

/**
 * 监控接口(JMX平台MBean com.ai.aif.csf:type=ServerMonitor)。
 */
public interface ServerMonitorMBean {
    int getTotalThreadNum();

    int getQueueLength();

    int getCurrentActiveThreadNum();

    int getCurrentUsedQueueLength();

    boolean isBusy();

    /**
     * 各服务正在处理的请求数(上报开关打开时)。
     */
    Map<String, Long> getServiceRecords();
}
