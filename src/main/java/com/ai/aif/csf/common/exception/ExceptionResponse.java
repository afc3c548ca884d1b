/*
 * Builds the error map returned for a failed call.
 */
package com.ai.aif.csf.common.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * 失败调用的响应：resultCode非0，带错误编码、错误信息、服务编码和请求编号。
 */
public class ExceptionResponse {

    public static final long FAIL_RESULT_CODE = 1L;

    private ExceptionResponse() {
    }

    /**
     * A CsfException keeps its own code and message. Any other throwable is wrapped as
     * UNKNOWN_EXCEPTION, giving errorCode csf00000 and an errorMessage that embeds the throwable's
     * toString. Each call returns a new HashMap.
     */
    public static Map constructExceptionResponse(Throwable t, String serviceCode, String requestId) {
        CsfException e;
        if (t instanceof CsfException) {
            e = (CsfException) t;
        } else {
            e = new CsfException(CsfError.UNKNOWN_EXCEPTION, new Object[]{t}, t);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // Stored as the Long 1, not an Integer.
        map.put("resultCode", FAIL_RESULT_CODE);
        map.put("errorCode", e.getCode());
        map.put("errorMessage", e.getMessage());
        map.put("serviceCode", serviceCode);
        map.put("requestId", requestId);
        return map;
    }
}
