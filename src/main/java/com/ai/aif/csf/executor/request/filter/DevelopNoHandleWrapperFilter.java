/*
 * Decorates one filter so that develop-pattern requests bypass it while still going through the
 * rest of the chain.
 */
package com.ai.aif.csf.executor.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfException;

/**
 * 开发者模式的请求直接交给后续过滤器，其余请求执行被包装的过滤器。
 */
public class DevelopNoHandleWrapperFilter implements IFilter {
    private final IFilter filter;

    public DevelopNoHandleWrapperFilter(IFilter filter) {
        this.filter = filter;
    }

    @Override
    public void doFilter(UniformContext requestContext, IFilterChain chain) throws CsfException {
        // For develop requests the wrapped filter never runs; for all others it receives the chain
        // and decides itself whether to continue it.
        if (requestContext.isDevelopPattern()) {
            chain.doFilter(requestContext);
        } else {
            filter.doFilter(requestContext, chain);
        }
    }
}
