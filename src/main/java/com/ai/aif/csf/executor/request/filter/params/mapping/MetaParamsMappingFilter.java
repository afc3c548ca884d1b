/*
 * Routes a request to a metadata-driven invoker rather than a concrete service class. The invoker
 * comes from TransInvokerFactory by service code and system params, the method to call comes from
 * MetaInvokerMethodHolder, and the whole business-parameter map is the single argument. When
 * var_request holds an array, its elements are first moved into that map under the keys of the
 * service's parameter metadata.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.service.description.meta.TransInvokerFactory;
import com.ai.aif.csf.executor.service.description.meta.abs.MetaInvoker;
import com.ai.aif.csf.executor.service.description.meta.abs.MetaInvokerMethodHolder;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基于元数据的实现服务的过滤器
 */
public class MetaParamsMappingFilter implements IFilter{

	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain) throws CsfException {
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();
		Map sysParams = requestContext.getSystemParams();
		Map busiParams = requestContext.getBusinessParams();
		//从服务发现器里，获取给定服务端code、版本号的服务详细
		InvokerDiscoverApi invokerModule=ModuleManager.get(InvokerDiscoverApi.class);
		// The invoker, not the service lookup, supplies needReturn below.
		MetaInvoker implInstance=TransInvokerFactory.getInvoker(serviceCode, sysParams);
		Method invokerMethod=MetaInvokerMethodHolder.getInstance().getMetaInvokerMethod();
		
		List<Object> paramsInstances = new ArrayList<Object>();
		
		Object requestParam = busiParams==null? null:busiParams.get("var_request");
		//元数据服务只有一个入参，如果是数组模式变为常规map模式，将参数放置在map中
		if(requestParam != null && requestParam instanceof Object[]){
			Object[] inObjects = (Object[])requestParam;
			// The array entry is removed so the map handed on holds only named parameters.
			busiParams.remove("var_request");
			//按底层入参的元数据，把数组中的参数按顺序放进map
			InvokerDiscoverApi.ServiceInvokeInfo invokeInfo = invokerModule.lookup(serviceCode, version);
			InvokerDiscoverApi.ParamMetaData[] inParams = invokeInfo.inParamMetaDatas;
			if(inParams != null){
				int inLen = inParams.length;
				for(int i=0;i<inLen && i<inObjects.length;i++){
					InvokerDiscoverApi.ParamMetaData pBean = inParams[i];
					// Values are placed by position. For example, keys [a,b] and array [1,2]
					// produce a=1, b=2; a shorter array leaves the later keys out.
					busiParams.put(pBean.paramKey, inObjects[i]);
				}
			}
		}
		
		// The map itself, possibly modified above, is the one argument; it is null when the
		// context had no business params.
		paramsInstances.add(busiParams);
		
		requestContext.setInParamInstances(paramsInstances);
		requestContext.setImplInstance(implInstance);
		requestContext.setMethod(invokerMethod);
		requestContext.setNeadReturn(implInstance.isNeedReturn);
		
		chain.doFilter(requestContext);
		
		if(requestContext.isNeadReturn()){
			requestContext.setResponse(requestContext.getResponse());
		}
	}
}
