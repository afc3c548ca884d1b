/*
 * Contract for running one service request held in a UniformContext, with failures reported as
 * CsfException.
 */
package com.ai.aif.csf.executor.request.service.executor;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfException;

public interface IServiceExecutor {
	void invoke(UniformContext ctx) throws CsfException;
}
