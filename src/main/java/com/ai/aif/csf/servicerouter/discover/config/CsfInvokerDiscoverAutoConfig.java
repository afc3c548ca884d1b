/*
 * Auto-configuration that, once the CfgServerControl settings are active, publishes a file-based
 * InvokerDiscoverApi as a bean.
 */
package com.ai.aif.csf.servicerouter.discover.config;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.config.server.control.CfgServerControl;
import com.ai.aif.csf.configure.auto.annotation.ActiveProperties;
import com.ai.aif.csf.configure.auto.annotation.XBean;
import com.ai.aif.csf.configure.auto.annotation.XEnableAutoConfig;
import com.ai.aif.csf.configure.auto.annotation.XInject;
import com.ai.aif.csf.servicerouter.discover.FileInvokerDiscover;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

/**
 * 服务发现模块：读取Csf.Server.Control.ServiceDefinition指定的服务定义文件。
 */
@ActiveProperties(CfgServerControl.class)
@XEnableAutoConfig
public class CsfInvokerDiscoverAutoConfig {

    @XInject
    private CfgServerControl cfg;

    @XBean
    public InvokerDiscoverApi configure() throws CsfException {
        // cfg must already be injected when this runs, since it is handed straight to
        // FileInvokerDiscover; a CsfException from that constructor propagates out of bean
        // creation.
        return new FileInvokerDiscover(cfg);
    }
}
