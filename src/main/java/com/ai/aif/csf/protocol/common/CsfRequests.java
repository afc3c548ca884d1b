/*
 * Turns a JSON request envelope, or its separate parts, into a UniformContext, runs it
 * synchronously through FutureManager and serialises the result Map to JSON. Protocol starters
 * call parse or context, then call, then toJson. Failures come back as an exception response Map
 * instead of a thrown error.
 */
package com.ai.aif.csf.protocol.common;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionResponse;
import com.ai.aif.csf.executor.request.worker.FutureManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 各协议共用的请求处理。请求信封是JSON：{requestId, serviceCode, version, sysParams, busiParams}，
 * requestId可省略；busiParams中的JSON数组var_request变为按位置的Object[]。
 */
public class CsfRequests {

    private CsfRequests() {
    }

    public static UniformContext context(ProtocolType protocol, String requestId, String serviceCode, String version,
                                         Map sysParams, Map busiParams) {
        UniformContext ctx = new UniformContext();
        ctx.setCalleeProtocol(protocol);
        // A missing requestId gets a random UUID, so every context carries one.
        ctx.setRequestId(requestId == null ? UUID.randomUUID().toString() : requestId);
        ctx.setServiceCode(serviceCode);
        ctx.setVersion(version);
        // Empty maps replace null parameter maps; a business map that is passed in is changed in
        // place.
        ctx.setSystemParams(sysParams == null ? new HashMap() : sysParams);
        Map busi = busiParams == null ? new HashMap() : busiParams;
        Object varRequest = busi.get("var_request");
        // Example: busiParams {"var_request":[1,"a"]} becomes a var_request Object[] {1, "a"}; a
        // var_request that is not a JSONArray is left as it is.
        if (varRequest instanceof JSONArray) {
            busi.put("var_request", ((JSONArray) varRequest).toArray());
        }
        ctx.setBusinessParams(busi);
        return ctx;
    }

    public static UniformContext parse(ProtocolType protocol, String envelope) throws CsfException {
        JSONObject json;
        try {
            json = JSON.parseObject(envelope);
        } catch (Exception e) {
            throw new CsfException(CsfError.INVALID_REQUEST, new Object[]{e.getMessage()}, e);
        }
        // Covers fastjson returning null, as for empty input, instead of throwing.
        if (json == null) {
            throw new CsfException(CsfError.INVALID_REQUEST, new Object[]{"empty request"});
        }
        return context(protocol, json.getString("requestId"), json.getString("serviceCode"), json.getString("version"),
                json.getJSONObject("sysParams"), json.getJSONObject("busiParams"));
    }

    /**
     * 同步调用；失败时返回异常响应。
     */
    public static Map call(UniformContext ctx) {
        try {
            return FutureManager.getInstance().addSyncRequest(ctx);
        } catch (Throwable t) {
            // Catches Throwable so even errors come back as a response Map carrying the service
            // code and requestId.
            return ExceptionResponse.constructExceptionResponse(t, ctx.getServiceCode(), ctx.getRequestId());
        }
    }

    public static Map call(ProtocolType protocol, String envelope) {
        try {
            return call(parse(protocol, envelope));
        } catch (CsfException e) {
            // The envelope did not parse, so there is no service code or requestId to report.
            return ExceptionResponse.constructExceptionResponse(e, null, null);
        }
    }

    public static String toJson(Map result) {
        // WriteMapNullValue keeps null entries in the output; DisableCircularReferenceDetect
        // writes repeated objects in full instead of as references.
        return JSON.toJSONString(result, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }
}
