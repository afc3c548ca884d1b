/*
 * A warm-up interceptor whose before, after and exception hooks are all empty, so registering it
 * adds no behavior before, after or on failure of warm-up.
 */
package com.ai.aif.csf.executor.warm.interceptor;

import com.ai.aif.csf.api.common.warmup.IWarmupInterceptor;
import com.ai.aif.csf.common.exception.CsfException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RegisterInterceptor implements IWarmupInterceptor{

	private static final transient Log LOGGER = LogFactory.getLog(RegisterInterceptor.class);
	
	
	public void beforeWarmup() throws CsfException {
	}

	public void afterWarmup() throws CsfException {
	}

	public void exceptionWarmup(Throwable e) {
	}
}
