/*
 * Logs the request text at debug level, hands the context to the rest of the chain, and afterwards
 * logs the response text only when the context expects a return; it maps no parameters itself.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PythonParamFilter implements IFilter {
	private static transient Log LOGGER = LogFactory.getLog(PythonParamFilter.class);

	@Override
	public void doFilter(UniformContext context, IFilterChain chain) throws CsfException {
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug(context.requestString());
		}

		// 1.调用后续过滤器
		chain.doFilter(context);

		if(LOGGER.isDebugEnabled() && context.isNeadReturn()) {
			LOGGER.debug(context.responseString());
		}
	}
}
