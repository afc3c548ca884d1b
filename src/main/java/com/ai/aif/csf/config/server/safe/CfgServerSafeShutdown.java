/*
 * Reads the safe-shutdown settings through XConfig under one key prefix, looking each value up
 * again on every call.
 */
package com.ai.aif.csf.config.server.safe;

import com.ai.aif.csf.configure.factory.XConfig;

/**
 * 安全停机配置，路径Csf.Server.SafeShutdown。
 */
public class CfgServerSafeShutdown {
    private static final String PREFIX = "Csf.Server.SafeShutdown.";

    /**
     * 等待请求处理线程池结束的时间，毫秒。
     */
    public long timeout() {
        // A missing or empty value falls back to 30000 ms; a non-numeric value makes parseLong
        // throw NumberFormatException.
        return Long.parseLong(XConfig.getValue(PREFIX + "Timeout", "30000"));
    }

    /**
     * 自定义安全停机类名，分号隔开。
     */
    public String custom() {
        return XConfig.getValue(PREFIX + "Custom");
    }
}
