/*
 * Repackages a process service's business parameters into a map, with the original parameters
 * under "parameters" and the template tag under "templateTag", then always continues the chain.
 * Outside develop pattern, a service counts as a process service when its registered
 * serviceExtendType maps to PROCESS_SERVICE, and the tag comes from relatedTemplateTag. In develop
 * pattern, a DevelopServiceInfoBean marked as a process service is rewritten to call
 * IInnerProcessSV.executeProcess. That rewrite only matters to filters that read the bean later,
 * such as ParamsMappingWrapperFilter.
 */
package com.ai.aif.csf.executor.request.filter;

import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessServiceFilter implements IFilter {
	
	private static final transient Log LOGGER = LogFactory
			.getLog(ProcessServiceFilter.class);

	@Override
	public void doFilter(UniformContext requestContext,
			IFilterChain chain) throws CsfException {
		
		if(!requestContext.isDevelopPattern()){
			this.handleNonDevelop(requestContext);
		}else{
			this.handleDevelop(requestContext);
		}
		
		chain.doFilter(requestContext);
	}
	
	
	private void handleNonDevelop(UniformContext requestContext) throws CsfException{
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();
		
		InvokerDiscoverApi invokerModule = ModuleManager.get(InvokerDiscoverApi.class);
		InvokerDiscoverApi.ServiceInvokeInfo invokeInfo = invokerModule.lookup(serviceCode, version);
		
		Category.ServiceExtendType extendType = Category.ServiceExtendType
				.getServiceExtendType(invokeInfo.serviceExtendType);
		
		// Other extend types leave the business parameters unchanged.
		if(extendType == Category.ServiceExtendType.PROCESS_SERVICE){
			// 如果为流程服务
			String templateTag = invokeInfo.relatedTemplateTag;
			
			Map serviceParams = new HashMap();
			serviceParams.put("parameters", requestContext.getBusinessParams());
			serviceParams.put("templateTag", templateTag);
			requestContext.setBusinessParams(serviceParams);
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("new IInnerProcessSV params:" + serviceParams);
			}
		}
	}
	
	/**
	 * 处理开发者模式的调用数据
	 * @param requestContext
	 */
	private void handleDevelop(UniformContext requestContext){
		Map sysParams = requestContext.getSystemParams();
		DevelopServiceInfoBean dev = (DevelopServiceInfoBean) sysParams
				.get("developInfo");

		// With no developer bean, or a bean for a non-process service, the request is left
		// unchanged.
		if (dev == null) {
			return;
		}
		if (!dev.isProcessService()) {
			return;
		}
		
		String templateTag = dev.getProcessTemplateTag();
		
		// The param keys match the keys of the wrapper map below, so keyed argument mapping yields
		// the original parameter map and the tag as the two arguments of executeProcess(Map,
		// String).
		dev.setInterfaceClassName("com.ai.aif.csf.platform.process.interfaces.IInnerProcessSV");
		dev.setMethodName("executeProcess");
		dev.setParamTypes(new Class[]{Map.class,String.class});
		dev.setParamKeys(new String[]{"parameters","templateTag"});
		dev.setNeedReturn(true);

		Map serviceParams = new HashMap();
		serviceParams.put("parameters", requestContext.getBusinessParams());
		serviceParams.put("templateTag", templateTag);
		requestContext.setBusinessParams(serviceParams);
	}

}
