/*
 * Server-side warm-up manager built on AbstractWarmUpperManager. It contributes no built-in
 * warm-uppers or interceptors and supplies only the custom warm-upper and interceptor settings
 * read from CfgServerWarmUp. The config is either given by the caller or fetched from XConfig by
 * the no-argument constructor.
 */
package com.ai.aif.csf.executor.warmup.manager;

import com.ai.aif.csf.api.common.warmup.IWarmUpper;
import com.ai.aif.csf.api.common.warmup.IWarmupInterceptor;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.warmup.AbstractWarmUpperManager;
import com.ai.aif.csf.config.server.warm.CfgServerWarmUp;
import com.ai.aif.csf.configure.factory.XConfig;

import java.util.ArrayList;
import java.util.List;

public class ServerWarmupManager extends AbstractWarmUpperManager {
    private final CfgServerWarmUp cfg;

    public ServerWarmupManager(CfgServerWarmUp cfg) {
        this.cfg = cfg;
    }

    public ServerWarmupManager() {
        this.cfg = XConfig.get(CfgServerWarmUp.class);
    }

    /**
     * A new empty list on each call, so the server side adds no built-in warm-uppers.
     */
    @Override
    protected List<IWarmUpper> loadSystemWarmUpper() {
        return new ArrayList<>();
    }

    @Override
    protected List<IWarmupInterceptor> loadSystemWarmupInterceptor() {
        return new ArrayList<>();
    }

    /**
     * The raw configuration string is returned unparsed; the base class decides how it is
     * interpreted.
     */
    @Override
    protected String customWarmUpperConfig() throws CsfException {
        return cfg.warmUpper();
    }

    @Override
    protected String customWarmupInterceptorConfig() throws CsfException {
        return cfg.warmUpInterceptor();
    }
}
