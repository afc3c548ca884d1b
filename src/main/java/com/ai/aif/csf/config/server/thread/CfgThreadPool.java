/*
 * Returns the business thread pool's thread count and queue size as raw strings from XConfig, or
 * null when a key is absent.
 */
package com.ai.aif.csf.config.server.thread;

import com.ai.aif.csf.configure.factory.XConfig;

/**
 * 业务线程池配置，路径Csf.Server.ThreadPool。
 */
public class CfgThreadPool {
    private static final String PREFIX = "Csf.Server.ThreadPool.";

    public String threadNum() {
        return XConfig.getValue(PREFIX + "ThreadNum");
    }

    public String queueSize() {
        return XConfig.getValue(PREFIX + "QueueSize");
    }
}
