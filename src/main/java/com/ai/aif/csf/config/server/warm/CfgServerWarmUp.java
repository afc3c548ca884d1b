/*
 * Returns the raw warm-up class-name strings from XConfig under one prefix; each is null when its
 * key is absent and is not split here.
 */
package com.ai.aif.csf.config.server.warm;

import com.ai.aif.csf.configure.factory.XConfig;

/**
 * 预热配置，路径Csf.Server.Warm；类名分号隔开。
 */
public class CfgServerWarmUp {
    private static final String PREFIX = "Csf.Server.Warm.";

    public String warmUpper() {
        return XConfig.getValue(PREFIX + "WarmUpper");
    }

    public String warmUpInterceptor() {
        return XConfig.getValue(PREFIX + "WarmUpInterceptor");
    }
}
