/*
 * Builds the ServerSafeShutdown bean from the injected CfgServerSafeShutdown settings so the
 * shutdown module shares the configuration that is active.
 */
package com.ai.aif.csf.executor.safe.config;

import com.ai.aif.csf.config.server.safe.CfgServerSafeShutdown;
import com.ai.aif.csf.configure.auto.annotation.ActiveProperties;
import com.ai.aif.csf.configure.auto.annotation.XBean;
import com.ai.aif.csf.configure.auto.annotation.XEnableAutoConfig;
import com.ai.aif.csf.configure.auto.annotation.XInject;
import com.ai.aif.csf.executor.safe.shutdown.ServerSafeShutdown;

@ActiveProperties(CfgServerSafeShutdown.class)
@XEnableAutoConfig
public class CsfSafeShutdownAutoConfig {

    @XInject
    private CfgServerSafeShutdown cfg;

    @XBean
    public ServerSafeShutdown configure() {
        return new ServerSafeShutdown(cfg);
    }

}
