/*
 * Resolves the service by code and version, requires the fetcher to supply an implementation, and
 * builds the argument list without any conversion. It then stores instance, method, arguments and
 * return flag on the context and continues the chain. A "var_request" array is passed through by
 * position only when its length equals the parameter metadata count. Otherwise arguments are
 * looked up in the business parameters by each metadata key. FilterChainImpl falls back to this
 * filter when a custom mapping filter cannot be loaded.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.service.fetcher.IServiceFetcher;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransportParamsMappingFilter implements IFilter {
	private static transient Log LOGGER = LogFactory.getLog(TransportParamsMappingFilter.class);

	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain) throws CsfException {
		// 1.获取服务信息
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();
		InvokerDiscoverApi invokerModule = ModuleManager.get(InvokerDiscoverApi.class);
		InvokerDiscoverApi.ServiceInvokeInfo invokeInfo = invokerModule.lookup(serviceCode, version);
		IServiceFetcher fetcherModule = ModuleManager.get(IServiceFetcher.class);
		Object implInstance = fetcherModule.getService(invokeInfo);

		// 2.获取实现类
		if(implInstance == null) {
			throw new CsfException(CsfError.INSTANCE_SERVICE_IMPL_CLASS_ERROR,
					new Object[]{invokeInfo.implName()});
		}

		// 3.解析参数
		List<Object> inParamInstances = new ArrayList<Object>();
		Class<?>[] classes = invokeInfo.method.getParameterTypes();
		// A parameterless method leaves the list empty.
		if(classes != null && classes.length > 0) {
			Map<String, Object> busiParams = requestContext.getBusinessParams();
			Object requestParam  = ( busiParams==null ? null : busiParams.get("var_request"));
			if(requestParam!=null && requestParam instanceof Object[]){
				Object[] params = (Object[]) requestParam;
				// For example, two elements against three metadata entries throws
				// INVALID_BUSI_PARAM_NUM with 2, 3 and the service code.
				if(params.length != invokeInfo.inParamMetaDatas.length) {
					throw new CsfException(CsfError.INVALID_BUSI_PARAM_NUM,
							new Object[]{Integer.valueOf(params.length),
							Integer.valueOf(invokeInfo.inParamMetaDatas.length), serviceCode});
				}
				for(Object param : params) {
					inParamInstances.add(param);
				}
			}else{
				InvokerDiscoverApi.ParamMetaData[] inParamMetaDatas = invokeInfo.inParamMetaDatas;
				if(inParamMetaDatas!=null){
					// A missing map or key leaves null in that position, which keeps the arguments
					// aligned with metadata order.
					for (int i = 0; i < inParamMetaDatas.length; i++) {
						inParamInstances.add(busiParams == null ? null : busiParams.get(inParamMetaDatas[i].paramKey));
					}
				}
			}
		}

		requestContext.setImplInstance(implInstance);
		requestContext.setMethod(invokeInfo.method);
		requestContext.setInParamInstances(inParamInstances);
		requestContext.setNeadReturn(invokeInfo.needReturn);

		// 1.调用后续过滤器
		chain.doFilter(requestContext);
		if(requestContext.isNeadReturn()) {//代表是否需要等待返回
			requestContext.setResponse(requestContext.getResponse());
		}
	}
}
