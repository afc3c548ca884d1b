/*
 * Auto-configuration that activates the CfgCsfServiceFetcher properties and publishes a
 * PlainInstanceServiceFetcher as the IServiceFetcher bean.
 */
package com.ai.aif.csf.module.fetcher;

import com.ai.aif.csf.config.server.fether.CfgCsfServiceFetcher;
import com.ai.aif.csf.configure.auto.annotation.ActiveProperties;
import com.ai.aif.csf.configure.auto.annotation.XBean;
import com.ai.aif.csf.configure.auto.annotation.XEnableAutoConfig;
import com.ai.aif.csf.configure.auto.annotation.XInject;
import com.ai.aif.csf.executor.request.service.fetcher.IServiceFetcher;

@ActiveProperties(value = {CfgCsfServiceFetcher.class})
@XEnableAutoConfig
public class CsfServiceFetcherAutoConfig {
    @XInject
    private CfgCsfServiceFetcher cfg;

    @XBean
    public IServiceFetcher configure() {
        // This fetcher instantiates the implementation class, or uses ServiceLoader when there is
        // none, and returns null on any failure.
        return new PlainInstanceServiceFetcher();
    }


}
