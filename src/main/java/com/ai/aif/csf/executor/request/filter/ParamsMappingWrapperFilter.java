/*
 * Resolves the implementation object, method and argument list a request will use, and stores them
 * on the context. In develop pattern it builds the invoke info from the DevelopServiceInfoBean
 * under "developInfo" in the system parameters, gets the implementation from IServiceFetcher,
 * collects the arguments, then continues the chain. Otherwise it looks up the registered invoke
 * info and hands the request and chain to ReverseSrvParamMappingFilter for reverse-registered
 * services, or else to the filter given to the constructor. Those delegates decide whether the
 * chain goes on.
 */
package com.ai.aif.csf.executor.request.filter;

import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.common.utils.ReflectTools;
import com.ai.aif.csf.executor.request.filter.params.mapping.ReverseSrvParamMappingFilter;
import com.ai.aif.csf.executor.request.service.fetcher.IServiceFetcher;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 解析filter
 * 通过方法名，参数类型或者其他元数据信息，解析出实现类，方法和参数实例
 * 依赖于CSF模块{@link InvokerDiscoverApi},{@link IServiceFetcher}
 * 
 */
public class ParamsMappingWrapperFilter implements IFilter {

	private static transient Log LOGGER = LogFactory.getLog(ParamsMappingWrapperFilter.class);
	
	/**
	 * Delegate for non-develop requests that are not reverse-registered; it receives the same
	 * chain.
	 */
	private IFilter nonDevelopFilter = null;
	
	public ParamsMappingWrapperFilter(IFilter mappingFilter){
		nonDevelopFilter = mappingFilter;
	}

	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain)
			throws CsfException {
		
		if (requestContext.isDevelopPattern()) {
			Map sysParams = requestContext.getSystemParams();
			
			InvokerDiscoverApi.ServiceInvokeInfo invokeInfo = developMapping((DevelopServiceInfoBean) sysParams
					.get("developInfo"));
			
			// getService impl instance
			IServiceFetcher fetcherModule = ModuleManager
					.get(IServiceFetcher.class);

			Object implInstance = fetcherModule.getService(invokeInfo);
			// When the fetcher returns nothing, the class is constructed directly through its
			// no-argument constructor. A failure is logged and leads to the
			// INSTANCE_SERVICE_IMPL_CLASS_ERROR below.
			if (implInstance == null && invokeInfo.implClass != null) {
				//直接实例化实例
				try {
					implInstance = invokeInfo.implClass.newInstance();
				} catch (Exception e) {
					LOGGER.error("construct implClass instance error,implClass=" + invokeInfo.implClass.getName(),e);
				}
			}
			if (implInstance == null) {
				throw new CsfException(CsfError.INSTANCE_SERVICE_IMPL_CLASS_ERROR,
						new Object[] { invokeInfo.implName() });
			}
			
			List<Object> inParamInstances = new ArrayList<Object>();
			InvokerDiscoverApi.ParamMetaData[] inParamMetaDatas = invokeInfo.inParamMetaDatas;

			// With no parameter metadata the argument list stays empty.
			if (inParamMetaDatas != null) {

				Map busiParams = requestContext.getBusinessParams();

				Object requestParam = (busiParams == null) ? null : busiParams
						.get("var_request");
				// In the positional form, an Object[] under "var_request" must have exactly one
				// entry per parameter. For example, 3 values for a 2-parameter method throw
				// INVALID_BUSI_PARAM_NUM with 3, 2 and the service code.
				if (requestParam != null && requestParam instanceof Object[]) {
					Object[] params = (Object[]) requestParam;
					if (params.length != invokeInfo.inParamMetaDatas.length){
						throw new CsfException(CsfError.INVALID_BUSI_PARAM_NUM,new Object[]{params.length,
								invokeInfo.inParamMetaDatas.length,requestContext.getServiceCode()});
					}
					
					for (Object param : params) {
						inParamInstances.add(param);
					}

				} else {
					// In the keyed form, the i-th argument is the business parameter stored under
					// the i-th paramKey. A missing key, or a null business map, still yields one
					// null per parameter.
					for (int i = 0; i < inParamMetaDatas.length; i++) {
						inParamInstances.add(busiParams == null ? null : busiParams.get(inParamMetaDatas[i].paramKey));
					}
				}

			}

			// Set before the chain continues so filters after this one can read them.
			requestContext.setImplInstance(implInstance);
			requestContext.setMethod(invokeInfo.method);
			requestContext.setInParamInstances(inParamInstances);
			requestContext.setNeadReturn(invokeInfo.needReturn);
			
			chain.doFilter(requestContext);

			if (requestContext.isNeadReturn()) {
				requestContext.setResponse(requestContext.getResponse());
			}

		}else{
			String serviceCode = requestContext.getServiceCode();
			String version = requestContext.getVersion();
			
			InvokerDiscoverApi invokerModule = ModuleManager.get(InvokerDiscoverApi.class);
			InvokerDiscoverApi.ServiceInvokeInfo invokeInfo = invokerModule.lookup(serviceCode, version);
			
			// "R" marks a reverse-registered service, which gets its own parameter mapping.
			if("R".equals(invokeInfo.isReverse)){
				//如果是反向注册服务
				IFilter filter = new ReverseSrvParamMappingFilter();
				filter.doFilter(requestContext, chain);
			}else{
				//其它目前未做参数转换的情况，原封不动放到下一个Filter进行执行
				nonDevelopFilter.doFilter(requestContext, chain);
			}
		}

	}

	/**
	 * Loads the interface class and creates one nullable ParamMetaData per parameter type, with
	 * the trimmed key at the same index and a 1-based paramIndex (the first parameter gets 1). It
	 * then resolves the method by the given parameter types. paramKeys must be at least as long as
	 * paramTypes.
	 */
	private InvokerDiscoverApi.ServiceInvokeInfo developMapping(DevelopServiceInfoBean info)
			throws CsfException {
		
		String interfaceClassName = info.getInterfaceClassName();
		String methodName = info.getMethodName();
		Class[] paramTypes = info.getParamTypes();
		String[] paramKeys = info.getParamKeys();

		InvokerDiscoverApi.ServiceInvokeInfo invokeInfo = new InvokerDiscoverApi.ServiceInvokeInfo();
		invokeInfo.interfaceClass = ClassTools.loadClassWithExceptionInfo(
				interfaceClassName, CsfError.LOAD_SERVICE_INTERFACE_CLASS_ERROR);

		InvokerDiscoverApi.ParamMetaData[] inParamMetaDatas = null;

		if (paramTypes != null && paramTypes.length > 0) {
			inParamMetaDatas = new InvokerDiscoverApi.ParamMetaData[paramTypes.length];
			for (int i = 0; i < paramTypes.length; i++) {
				InvokerDiscoverApi.ParamMetaData meta = new InvokerDiscoverApi.ParamMetaData();
				meta.paramClass = paramTypes[i];
				meta.paramKey = StringUtils.trim(paramKeys[i]);
				meta.paramIndex = i+1;
				meta.nullPermitted = true;
				inParamMetaDatas[i] = meta;
			}
		}

		// 如果是流程类的服务
		if ("com.ai.aif.csf.platform.process.interfaces.IInnerProcessSV".equals(interfaceClassName)) {
			invokeInfo.serviceExtendType = "1";
		} else {
			invokeInfo.serviceExtendType = "2";
		}

		invokeInfo.inParamMetaDatas = inParamMetaDatas;

		if ("1".equals(invokeInfo.serviceExtendType)) {
			invokeInfo.method = ReflectTools.getMethodWithExceptionInfo(
					invokeInfo.interfaceClass, "executeProcess", paramTypes,
					CsfError.GET_SERVICE_METHOD_ERROR);
		} else {
			invokeInfo.method = ReflectTools.getMethodWithExceptionInfo(
					invokeInfo.interfaceClass, methodName, paramTypes,
					CsfError.GET_SERVICE_METHOD_ERROR);
		}
		invokeInfo.needReturn = info.isNeedReturn();
		return invokeInfo;
	}
}
