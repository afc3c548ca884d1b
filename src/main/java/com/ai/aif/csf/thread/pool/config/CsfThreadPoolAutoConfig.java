/*
 * Builds the business thread pool from the injected CfgThreadPool settings and offers it through
 * the XBean factory method.
 */
package com.ai.aif.csf.thread.pool.config;

import com.ai.aif.csf.config.server.thread.CfgThreadPool;
import com.ai.aif.csf.configure.auto.annotation.ActiveProperties;
import com.ai.aif.csf.configure.auto.annotation.XBean;
import com.ai.aif.csf.configure.auto.annotation.XEnableAutoConfig;
import com.ai.aif.csf.configure.auto.annotation.XInject;
import com.ai.aif.csf.executor.request.worker.BusinessThreadPool;

/**
 * 配置业务线程池
 */
@ActiveProperties(value= CfgThreadPool.class)
@XEnableAutoConfig
public class CsfThreadPoolAutoConfig {

    /**
     * configure reads this field directly, so it must be injected before configure runs; until
     * then it holds null.
     */
    @XInject
    private CfgThreadPool cfg;

    @XBean
    public BusinessThreadPool configure() {
        return new BusinessThreadPool(cfg);
    }
}
