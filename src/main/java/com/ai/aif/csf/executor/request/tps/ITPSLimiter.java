package com.ai.aif.csf.executor.request.tps;

import com.ai.aif.csf.common.exception.CsfException;

/**
 * Decides whether a service call fits within its configured TPS limit.
 */
public interface ITPSLimiter {
	/**
	 * 是否超过tps限制
	 * @param serviceCode
	 * @param version
	 * @return true 未超过，false 超过
	 * @throws CsfException 
	 */
	public boolean isAllowable(String serviceCode,String version) throws CsfException;
}
