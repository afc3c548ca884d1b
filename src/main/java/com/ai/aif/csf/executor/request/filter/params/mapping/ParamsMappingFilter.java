/*
 * Turns each generalized business parameter into a real Java argument for the looked-up service
 * method, runs the rest of the chain, then generalizes the return value back for the caller.
 * Arguments follow the order of the parameter metadata and are read by paramKey. A fresh implClass
 * instance is created on every request.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.pojo.PojoExchanger;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 入参泛化映射Filter
 * <p>
 * 将UniformContext::businessParams中的Pojo参数进行泛化，映射成底层Java反射对应的方法入参
 * 
 * 
 * <PR>
 * UniformContext::              businessParams
 *                                    |
 *                                    |
 *            使用泛化模块映射 <- 方法入参泛化映射Filter
 *                                    |
 *                                    |
 *                                    v
 * 方法入参实例                     inParamInstances
 * UniformContext::
 * </PR>
 */
public class ParamsMappingFilter implements IFilter{

	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain) throws CsfException {
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();
		//从服务发现器里，获取给定服务端code、版本号的服务详细
		InvokerDiscoverApi invokerModule=ModuleManager.get(InvokerDiscoverApi.class);
		InvokerDiscoverApi.ServiceInvokeInfo invokeInfo=invokerModule.lookup(serviceCode, version);
		Object implInstance = null;
		// A null implClass leaves implInstance null; a class that cannot be constructed fails the
		// request.
		if(invokeInfo.implClass!=null){
			try {
				implInstance=invokeInfo.implClass.newInstance();
			} catch (Exception e) {
				throw new CsfException(CsfError.INSTANCE_SERVICE_IMPL_CLASS_ERROR, new Object[]{invokeInfo.implClass.getName()}, e);
			}
		}
		
		//获取方法的入参名称，对入参进行变换后，放置进UniformContext::inParamInstances
		InvokerDiscoverApi.ParamMetaData[] inParamMetaDatas =null;
		
		// Generic types are kept so realize gets full type information, such as the element type
		// of a List parameter, at the same index as the metadata.
		Type[] genericTypes = invokeInfo.method.getGenericParameterTypes();
		List<Object> inParamInstances = new ArrayList<Object>();
		
		inParamMetaDatas = invokeInfo.inParamMetaDatas;
		// Null metadata leaves the argument list empty.
		if(inParamMetaDatas!=null){
			Map serviceParams = requestContext.getBusinessParams();
			for (int i = 0; i < inParamMetaDatas.length; i++) {
				Object paramValue=serviceParams.get(inParamMetaDatas[i].paramKey);
				// For example, a missing key for a parameter marked nullPermitted passes null,
				// while the same gap on a parameter not permitted fails with
				// SERVICE_PARM_VALUE_EMPTY naming the service and key.
				if(paramValue==null && inParamMetaDatas[i].nullPermitted){//如果参数为null，且null允许
					inParamInstances.add(null);
				}else if(paramValue==null && !inParamMetaDatas[i].nullPermitted){//参数为null不允许
						throw new CsfException(CsfError.SERVICE_PARM_VALUE_EMPTY, new Object[]{serviceCode,inParamMetaDatas[i].paramKey});
				}else{
					// Non-null values are realized into the metadata's paramClass using the
					// method's generic type for that position.
					inParamInstances.add(PojoExchanger.realize(paramValue, inParamMetaDatas[i].paramClass, genericTypes[i]));
				}
			}
		}
		
		requestContext.setImplInstance(implInstance);
		requestContext.setMethod(invokeInfo.method);
		requestContext.setInParamInstances(inParamInstances);
		requestContext.setNeadReturn(invokeInfo.needReturn);
		
		//执行后续的过滤器
		chain.doFilter(requestContext);
		
		//将返回对象，设置成Pojo
		if(requestContext.isNeadReturn()){
			// This is done only when needReturn is set, after later filters have placed the
			// response.
			requestContext.setResponse(PojoExchanger.generalize(requestContext.getResponse(), true));
		}
	}

}
