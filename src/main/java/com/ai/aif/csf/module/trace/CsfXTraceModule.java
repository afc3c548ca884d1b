/*
 * Keeps the caller's trace id in the log4j MDC of the current thread, setting it or clearing it
 * per request.
 */
package com.ai.aif.csf.module.trace;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * 调用链编号放在日志的MDC中(键traceId)，日志格式中的%X{traceId}显示它。
 */
public class CsfXTraceModule implements IXTraceModule {
    private static final Logger LOGGER = Logger.getLogger(CsfXTraceModule.class);
    public static final String TRACE_ID = "traceId";

    @Override
    public void handleTrace(Map sysParams) {
        Object traceId = sysParams == null ? null : sysParams.get(TRACE_ID);
        // Removing it when absent keeps a reused thread from logging the previous request's id.
        if (traceId == null) {
            MDC.remove(TRACE_ID);
        } else {
            MDC.put(TRACE_ID, traceId.toString());
            LOGGER.debug("请求的调用链编号:" + traceId);
        }
    }

    @Override
    public void clearTraceContext() {
        MDC.remove(TRACE_ID);
    }
}
