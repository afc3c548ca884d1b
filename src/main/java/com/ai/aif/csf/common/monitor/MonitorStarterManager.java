/*
 * Registers one ServerMonitor under a fixed JMX object name, guarded by a class-level lock and a
 * started flag.
 */
package com.ai.aif.csf.common.monitor;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 启动监控接口，每个JVM一次：把ServerMonitor注册为平台MBean，进程外可用JMX读取。
 */
public class MonitorStarterManager {
    private static final Log LOGGER = LogFactory.getLog(MonitorStarterManager.class);
    public static final String OBJECT_NAME = "com.ai.aif.csf:type=ServerMonitor";
    private static boolean started = false;

    private MonitorStarterManager() {
    }

    /**
     * The lock plus the started flag make repeat calls no-ops once registration has succeeded.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(new ServerMonitor(), new ObjectName(OBJECT_NAME));
            // Set only after a successful registration, so a failed start can be tried again by a
            // later call.
            started = true;
            LOGGER.info("监控接口已启动:" + OBJECT_NAME);
        } catch (Exception e) {
            // Errors are logged, not thrown, so startup carries on without the monitoring bean.
            LOGGER.error("监控接口启动失败", e);
        }
    }
}
