/*
 * Prepares per-request context from the system parameters. The trace module handles them first,
 * even when they are null, and then the session context reads user information under "userInfo"
 * when the map exists. The trace context is cleared in a finally block, so it is reset even when a
 * later filter throws.
 */
package com.ai.aif.csf.executor.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.api.server.request.session.SessionContext;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.module.trace.IXTraceModule;

import java.util.Map;

public class SystemParamsHandleFilter implements IFilter{

	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain)
			throws CsfException {
		
		Map sysParams = requestContext.getSystemParams();
		
		// 处理调用链数据
		IXTraceModule traceModule = ModuleManager
				.get(IXTraceModule.class);
		traceModule.handleTrace(sysParams);
		
		// 处理session数据
		if(sysParams!=null){
			SessionContext sessionContext = ModuleManager.get(SessionContext.class);
			sessionContext.handleUserInfo(sysParams, "userInfo");
		}
		
		//执行下面的filterChain
		try {
			chain.doFilter(requestContext);
		} finally {
			//清除Trace数据
			traceModule.clearTraceContext();
		}
	}

}
