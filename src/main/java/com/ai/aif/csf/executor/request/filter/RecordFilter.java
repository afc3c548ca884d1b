/*
 * Tracks in-flight requests per service code in one static Counter shared by every instance of the
 * filter, and exposes the counts through getRecords.
 */
package com.ai.aif.csf.executor.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.container.Counter;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.upload.flag.UploadFlagHolder;

import java.util.Map;

/**
 * 需要上报时(Csf.Server.Control.UploadConnectionNum)，记录各服务正在处理的请求数，供监控接口读取。
 */
public class RecordFilter implements IFilter {
    private static final Counter COUNTER = new Counter();

    @Override
    public void doFilter(UniformContext requestContext, IFilterChain chain) throws CsfException {
        // With uploading off, the request passes through without being counted.
        if (!UploadFlagHolder.needUpload()) {
            chain.doFilter(requestContext);
            return;
        }
        String serviceCode = requestContext.getServiceCode();
        COUNTER.increasment(serviceCode);
        // finally decrements even when a later filter throws, so the count returns to its earlier
        // value; increment and decrement both sit in this branch, so they always pair up.
        try {
            chain.doFilter(requestContext);
        } finally {
            COUNTER.decreasment(serviceCode);
        }
    }

    /**
     * 各服务正在处理的请求数。
     */
    public static Map<String, Long> getRecords() {
        return COUNTER.toMap();
    }
}
