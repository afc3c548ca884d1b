/*
 * One step of request processing that works on the shared context and receives the chain so it can
 * pass the call on.
 */
package com.ai.aif.csf.api.server.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfException;

public interface IFilter {
    void doFilter(UniformContext requestContext, IFilterChain chain) throws CsfException;
}
