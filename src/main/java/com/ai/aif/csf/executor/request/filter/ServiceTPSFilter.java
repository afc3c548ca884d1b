/*
 * Throws SERVICE_INVOKE_LIMIT before the rest of the chain runs when the TPS limiter does not
 * allow another call for the request's service code and version.
 */
package com.ai.aif.csf.executor.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.tps.ITPSLimiter;
import com.ai.aif.csf.executor.request.tps.TPSLimiterImpl;

public class ServiceTPSFilter implements IFilter {

	/**
	 * One limiter per filter instance, shared by every request this instance handles.
	 */
	private final ITPSLimiter tpsLimiter = new TPSLimiterImpl();

	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain)
			throws CsfException {
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();

		// 校验调用量上限
		if (!tpsLimiter.isAllowable(serviceCode, version)) {
			throw new CsfException(CsfError.SERVICE_INVOKE_LIMIT,
					new Object[] { serviceCode });
		}

		chain.doFilter(requestContext);
	}
}
