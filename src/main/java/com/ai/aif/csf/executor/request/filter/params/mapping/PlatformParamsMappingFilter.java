/*
 * Sets up local invocation by service code prefix. Codes starting with sip_ are resolved through
 * the service lookup to a concrete class and method, and all others go to a metadata invoker from
 * TransInvokerFactory. Both paths write the instance, method, argument list and needReturn into
 * the context before the rest of the chain runs, and the response is left as the chain set it.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.service.description.meta.TransInvokerFactory;
import com.ai.aif.csf.executor.service.description.meta.abs.MetaInvoker;
import com.ai.aif.csf.executor.service.description.meta.abs.MetaInvokerMethodHolder;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PlatformParamsMappingFilter get local service instance by system params(serviceCode,version)
 */
public class PlatformParamsMappingFilter implements IFilter{
	/**
	 * 日志
	 */
	private static transient Log LOGGER = LogFactory.getLog(PlatformParamsMappingFilter.class);

	@SuppressWarnings("rawtypes")
	@Override
	public void doFilter(UniformContext requestContext,IFilterChain chain) throws CsfException {
		String serviceCode=requestContext.getServiceCode();
		//sip_开头的按SIP基础服务处理，其余按CSF的元数据服务处理
		if(serviceCode.startsWith("sip_")){
			sipLocalServiceParamsMapping(requestContext,serviceCode);
		}else{
			csfLocalServiceParamsMapping(requestContext,serviceCode);
		}
		
		chain.doFilter(requestContext);
		
		if(requestContext.isNeadReturn()){
			requestContext.setResponse(requestContext.getResponse());
		}
	}

	/**
	 * sip基础服务处理，入参映射成Map
	 * @param requestContext
	 * @param serviceCode
	 * @throws CsfException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void sipLocalServiceParamsMapping(UniformContext requestContext,String serviceCode) throws CsfException {
		//从服务发现器里，获取给定服务端code、版本号的服务详细
		InvokerDiscoverApi invokerModule=ModuleManager.get(InvokerDiscoverApi.class);
		String version = requestContext.getVersion();
		InvokerDiscoverApi.ServiceInvokeInfo invokeInfo=invokerModule.lookup(serviceCode, version);
		Object implInstance=null;
		// A construction failure is only logged here and then reported by the null check below as
		// INSTANCE_SERVICE_IMPL_CLASS_ERROR.
		try{
			implInstance=invokeInfo.implClass.newInstance();
		}catch(Exception e){
			LOGGER.error("construct implClass instance error,implClass="+invokeInfo.implClass.getName(),e);
		}
		if (implInstance==null){//实现不存在
			throw new CsfException(CsfError.INSTANCE_SERVICE_IMPL_CLASS_ERROR, new Object[]{invokeInfo.implClass.getName()});
		}
		
		List<Object> inParamInstances = new ArrayList<Object>();
		// Process services take two arguments in fixed order, the parameters and templateTag
		// entries of the business map; any other type gets the whole map as its single argument.
		if(Category.ServiceExtendType.getServiceExtendType(invokeInfo.serviceExtendType)
				==Category.ServiceExtendType.PROCESS_SERVICE){
			inParamInstances.add(requestContext.getBusinessParams().get("parameters"));
			inParamInstances.add(requestContext.getBusinessParams().get("templateTag"));
		}else{
			//只有一个入参：Map<String, Object>
			inParamInstances.add(requestContext.getBusinessParams());
		}
		
		requestContext.setImplInstance(implInstance);
		requestContext.setMethod(invokeInfo.method);
		requestContext.setInParamInstances(inParamInstances);
		requestContext.setNeadReturn(invokeInfo.needReturn);
	}
	
	/**
	 * 本地csf服务，元数据服务直接在本地jvm执行
	 * @param requestContext
	 * @param serviceCode
	 * @throws CsfException
	 */
	@SuppressWarnings("rawtypes")
	private void csfLocalServiceParamsMapping(UniformContext requestContext,String serviceCode) throws CsfException {
		// This path needs no service lookup: the invoker is chosen by code and system params, the
		// method comes from the shared holder, and needReturn is read from the invoker.
		MetaInvoker implInstance=TransInvokerFactory.getInvoker(serviceCode, requestContext.getSystemParams());
		Method invokerMethod=MetaInvokerMethodHolder.getInstance().getMetaInvokerMethod();
		
		List<Object> paramsInstances = new ArrayList<Object>();
		
		// The business map is passed whole as the single argument, and any var_request array in it
		// is left as it is.
		paramsInstances.add(requestContext.getBusinessParams());
		requestContext.setInParamInstances(paramsInstances);

		requestContext.setImplInstance(implInstance);
		requestContext.setMethod(invokerMethod);
		requestContext.setNeadReturn(implInstance.isNeedReturn);
	}
}
