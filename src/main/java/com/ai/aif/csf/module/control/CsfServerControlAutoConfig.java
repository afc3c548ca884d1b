/*
 * Auto-configuration that exposes the server control module as a bean built from the injected
 * CfgServerControl.
 */
package com.ai.aif.csf.module.control;

import com.ai.aif.csf.config.server.control.CfgServerControl;
import com.ai.aif.csf.configure.auto.annotation.ActiveProperties;
import com.ai.aif.csf.configure.auto.annotation.XBean;
import com.ai.aif.csf.configure.auto.annotation.XEnableAutoConfig;
import com.ai.aif.csf.configure.auto.annotation.XInject;

@ActiveProperties(CfgServerControl.class)
@XEnableAutoConfig
public class CsfServerControlAutoConfig {

    @XInject
    private CfgServerControl cfg;

    @XBean
    public IServerControlModule configure() {
        // The module keeps this cfg instance and reads from it on every call.
        return new CsfServerControlModule(cfg);
    }
}
