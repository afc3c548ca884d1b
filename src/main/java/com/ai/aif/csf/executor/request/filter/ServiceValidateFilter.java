/*
 * Checks a request before it goes on. The parameters must pass CsfUtils.validateParams, invoke
 * info must be registered for the service code and version, and calls over any protocol other than
 * LOCAL must target a CENTRAL or FUNCTION service. A failed check throws a CsfException and the
 * chain is not continued.
 */
package com.ai.aif.csf.executor.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.CsfUtils;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;
import com.ai.aif.csf.servicerouter.utils.ServiceInfo;

import org.apache.commons.lang.StringUtils;

public class ServiceValidateFilter implements IFilter {

	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain)
			throws CsfException {
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();

		// 校验参数
		CsfUtils.validateParams(serviceCode, requestContext.getSystemParams(),
				requestContext.getBusinessParams());

		// 校验服务名
		InvokerDiscoverApi invokerModule = ModuleManager
				.get(InvokerDiscoverApi.class);
		InvokerDiscoverApi.ServiceInvokeInfo invokeInfo = invokerModule.lookup(serviceCode,
				version);

		if (invokeInfo == null) {
			throw new CsfException(CsfError.SERVER_SERVICE_BASEINFO_EMPTY,
					new Object[] { serviceCode });
		}

		Category.ServiceType serviceType = Category.ServiceType
				.getServiceType(invokeInfo.serviceType);

		// 服务类型判断。非中心服务和功能服务不允许远程调用
		if (requestContext.getCalleeProtocol() != Category.ProtocolType.LOCAL
				&& serviceType != Category.ServiceType.CENTRAL
				&& serviceType != Category.ServiceType.FUNCTION) {
			throw new CsfException(CsfError.SERVICE_TYPE_NOT_CENTER,
					new Object[] { serviceCode, invokeInfo.serviceType });
		}

		chain.doFilter(requestContext);
	}

	/**
	 * Reads the degrade setting from the ServiceRouter service info. If the first "_"-separated
	 * segment equals "U", ignoring case, it throws SERVICE_DEGRADED, so "u_5" throws. Missing
	 * info, a blank setting or any other first segment returns false.
	 */
	private boolean validateServiceDegrade(String serviceCode, String version)
			throws CsfException {
		ServiceInfo info = ServiceRouter.getServiceInfo(serviceCode, version);

		if (info == null) {
			return false;
		}

		String degradeInfo = info.getDegrade();
		if (StringUtils.isBlank(degradeInfo)) {
			return false;
		}

		String state = StringUtils.trim(degradeInfo);
		String[] degrade = StringUtils.split(state, "_");
		
		String status = degrade[0];
		if (StringUtils.equalsIgnoreCase(status, "U")) {
			throw new CsfException(CsfError.SERVICE_DEGRADED, new Object[] {
					serviceCode, version });
		} 
		return false;

	}
}
