/*
 * Raises a per service code and version count in the shared ThrouputController singleton before
 * the rest of the chain runs, and lowers it afterwards. The decrement sits in a finally block, so
 * a failing call still releases its count. An increment that throws skips both the chain and the
 * decrement.
 */
package com.ai.aif.csf.executor.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.throuput.control.ThrouputController;

public class ThrouputControlFilter implements IFilter{

	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain)
			throws CsfException {
		
		increasement(requestContext);
		
		try {
			
			chain.doFilter(requestContext);
			
		} finally {
			decreasement(requestContext);
		}
	}

	
	
	private void increasement(UniformContext requestContext)throws CsfException{
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();
		
		ThrouputController.getInstance().increasement(serviceCode,version);
	}
	
	private void decreasement(UniformContext requestContext){
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();
		
		ThrouputController.getInstance().decreasement(serviceCode,version);
	}
}
