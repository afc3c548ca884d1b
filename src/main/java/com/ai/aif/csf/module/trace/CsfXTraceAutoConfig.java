/*
 * Auto-configuration that supplies a new CsfXTraceModule as the trace module bean.
 */
package com.ai.aif.csf.module.trace;

import com.ai.aif.csf.configure.auto.annotation.XBean;
import com.ai.aif.csf.configure.auto.annotation.XEnableAutoConfig;

/**
 * 调用链模块。
 */
@XEnableAutoConfig
public class CsfXTraceAutoConfig {

    @XBean
    public IXTraceModule configure() {
        return new CsfXTraceModule();
    }
}
