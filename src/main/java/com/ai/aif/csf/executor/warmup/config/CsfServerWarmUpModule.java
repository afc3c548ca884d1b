/*
 * Warm-phase module that runs the server warm-up with the CfgServerWarmUp it was built with.
 * doStart hands that config to a new ServerWarmupManager and runs it. There is no run-once guard
 * here, unlike ServerSideWarmup.
 */
package com.ai.aif.csf.executor.warmup.config;

import com.ai.aif.csf.config.server.warm.CfgServerWarmUp;
import com.ai.aif.csf.configure.annotation.XDescription;
import com.ai.aif.csf.configure.annotation.XModuleConfig;
import com.ai.aif.csf.configure.auto.annotation.XPhase;
import com.ai.aif.csf.configure.auto.constant.XPhaseType;
import com.ai.aif.csf.executor.warmup.manager.ServerWarmupManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XPhase(XPhaseType.WARM)
@XDescription("CSF服务端预热")
@XModuleConfig(CsfServerWarmUpAutoConfig.class)
public class CsfServerWarmUpModule implements IServerWarmUpModule {
    private static final transient Logger LOGGER = LoggerFactory.getLogger(CsfServerWarmUpModule.class);

    private CfgServerWarmUp cfg;

    public CsfServerWarmUpModule(CfgServerWarmUp cfg) {
        this.cfg = cfg;
    }

    @Override
    public void doStart() throws Exception {
        // Any Throwable from the warm-up is logged and swallowed, so doStart itself does not fail
        // and startup carries on without warm-up.
        try {
            // Progress is logged at error level, as in the starters, so it still shows when lower
            // levels are switched off.
            LOGGER.error("服务端开始预热！");
            new ServerWarmupManager(cfg).warmup();
            LOGGER.error("服务端预热完成！");
        } catch (Throwable e) {
            LOGGER.error("服务端预热失败，原因：{}",e);
        }
    }
}
