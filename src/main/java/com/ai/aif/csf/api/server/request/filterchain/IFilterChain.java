/*
 * Passes the request context on to the next processing step; each IFilter gets this to continue
 * the call.
 */
package com.ai.aif.csf.api.server.request.filterchain;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfException;

public interface IFilterChain {
    void doFilter(UniformContext requestContext) throws CsfException;
}
