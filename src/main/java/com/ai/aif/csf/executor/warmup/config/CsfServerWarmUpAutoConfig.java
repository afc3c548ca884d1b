/*
 * Auto-configuration conditioned on Csf.Server.Warm. It receives the injected CfgServerWarmUp
 * settings and exposes a CsfServerWarmUpModule built from them as the IServerWarmUpModule bean.
 */
package com.ai.aif.csf.executor.warmup.config;

import com.ai.aif.csf.config.server.warm.CfgServerWarmUp;
import com.ai.aif.csf.configure.auto.annotation.ActiveProperties;
import com.ai.aif.csf.configure.auto.annotation.ConditionMustConfig;
import com.ai.aif.csf.configure.auto.annotation.XBean;
import com.ai.aif.csf.configure.auto.annotation.XEnableAutoConfig;
import com.ai.aif.csf.configure.auto.annotation.XInject;

@ConditionMustConfig(value = "Csf.Server.Warm")
@ActiveProperties(CfgServerWarmUp.class)
@XEnableAutoConfig
public class CsfServerWarmUpAutoConfig {

    @XInject
    private CfgServerWarmUp cfg;

    /**
     * Reads the injected cfg field, so injection has to have happened before this bean method is
     * called.
     */
    @XBean
    public IServerWarmUpModule configure() {
        return new CsfServerWarmUpModule(cfg);
    }
}
