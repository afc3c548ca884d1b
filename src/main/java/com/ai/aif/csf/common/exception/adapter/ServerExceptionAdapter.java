/*
 * Shared singleton that turns a reflective service failure into an error response map.
 */
package com.ai.aif.csf.common.exception.adapter;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionResponse;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * 把服务自身抛出的异常转换为调用的响应。
 */
public class ServerExceptionAdapter {
    private static final ServerExceptionAdapter INSTANCE = new ServerExceptionAdapter();

    public static ServerExceptionAdapter getInstance() {
        return INSTANCE;
    }

    /**
     * @param rtn 服务已有的返回值，异常时被异常响应替换
     */
    public Map constructExceptionResponse(InvocationTargetException e, Object rtn, String serviceCode) {
        // Unwraps the exception the service itself threw rather than the reflection wrapper.
        Throwable target = e.getTargetException();
        // A CsfException is reported unchanged; anything else becomes SERVICE_INVOKE_EXCEPTION
        // (csf12002) naming the service and the cause.
        Throwable reported = target instanceof CsfException ? target
                : new CsfException(CsfError.SERVICE_INVOKE_EXCEPTION, new Object[]{serviceCode, target}, target);
        // The resulting map carries the service code and a null request id.
        return ExceptionResponse.constructExceptionResponse(reported, serviceCode, null);
    }
}
