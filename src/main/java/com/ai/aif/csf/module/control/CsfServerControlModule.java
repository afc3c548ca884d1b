/*
 * Server control module that answers each setting by asking its CfgServerControl at call time, so
 * it keeps no copies of the values; starting it does nothing.
 */
package com.ai.aif.csf.module.control;

import com.ai.aif.csf.config.server.control.CfgServerControl;
import com.ai.aif.csf.configure.annotation.XDescription;
import com.ai.aif.csf.configure.annotation.XModuleConfig;

@XModuleConfig(CsfServerControlAutoConfig.class)
@XDescription("服务端控制")
public class CsfServerControlModule implements IServerControlModule {
    private final CfgServerControl cfg;

    public CsfServerControlModule(CfgServerControl cfg) {
        this.cfg = cfg;
    }

    @Override
    public boolean localInvokeNeedNewThread() {
        return cfg.localInvokeNeedNewThread();
    }

    @Override
    public long commitWaitTimeOut() {
        return cfg.commitWaitTimeOut();
    }

    @Override
    public String getMetaXmlFetchModel() {
        // The interface name getMetaXmlFetchModel maps onto cfg.metaXmlFetchModel, so a maintainer
        // renaming either must keep the pair in step.
        return cfg.metaXmlFetchModel();
    }

    @Override
    public void doStart() throws Exception {
    }
}
