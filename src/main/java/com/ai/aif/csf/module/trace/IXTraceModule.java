/*
 * Per-thread trace id handling: set from the system parameters, later cleared.
 */
package com.ai.aif.csf.module.trace;

import java.util.Map;

/**
 * 调用链模块。
 */
public interface IXTraceModule {
    /**
     * 为当前线程保存调用者的调用链编号(系统参数traceId)。
     */
    void handleTrace(Map sysParams);

    void clearTraceContext();
}
