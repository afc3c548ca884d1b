/*
 * Supplies the request filters named in a CfgFilterModule. The parameter-mapping filter comes from
 * the class named by paramMapping(). The local and remote custom filters are built from the
 * class-name lists customLocal() and customRemote() and appended to a list the caller passes in.
 * The config is stored at construction and only read afterwards.
 */
package com.ai.aif.csf.executor.request.filter.module;

import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.config.server.filter.CfgFilterModule;
import com.ai.aif.csf.configure.annotation.XDescription;
import com.ai.aif.csf.configure.annotation.XModuleConfig;
import com.ai.aif.csf.executor.request.filter.module.config.CsfFilterModuleAutoConfig;
import com.ai.aif.csf.executor.request.filterchain.FilterChainImpl;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求处理的过滤器模块
 */
@SuppressWarnings("unused")
@XModuleConfig(CsfFilterModuleAutoConfig.class)
@XDescription("过滤器模块")
public class CsfDefaultFilterModule implements IFilterModule{
	/**
	 * 日志
	 */
	private static transient Logger LOGGER = LoggerFactory.getLogger(CsfDefaultFilterModule.class);
	/**
	 * 配置
	 */
	private final CfgFilterModule cfg;
	
	/**
	 * 构造方法
	 * @param cfg
	 */
	public CsfDefaultFilterModule(CfgFilterModule cfg) {
		this.cfg = cfg;
	}
	
	/**
	 * 根据配置加载参数类型转换的过滤器
	 * 
	 * @return
	 */
	@Override
	public IFilter paramMappingFilter() {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("当前参数映射过滤器为:"+cfg.paramMapping());
		}
		// Class loading and construction are delegated to FilterChainImpl, and each call resolves
		// the configured name again.
		Class<?> clazz = FilterChainImpl.loadParamsMappingFilterClass(cfg.paramMapping());
		return FilterChainImpl.instanceParamsMappingFilter(clazz);
	}
	/**
	 * 加载本地自定义过滤器
	 * @param filterList
	 */
	@Override
	public void addCustomLocalFilters(List<IFilter> filterList) {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("当前本地自定义过滤器为:{}",cfg.customLocal());
		}
		loadCustomFilters(cfg.customLocal(), filterList);
	}
	/**
	 * 加载远程自定义过滤器
	 * @param filterList
	 */
	@Override
	public void addCustomRemoteFilters(List<IFilter> filterList) {
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("当前远程自定义过滤器为:{}",cfg.customRemote());
		}
		loadCustomFilters(cfg.customRemote(), filterList);
	}

	/**
	 * 加载自定义的过滤器
	 * @param customFilters
	 * @param filterList
	 */
	public void loadCustomFilters(List<String> customFilters,List<IFilter> filterList) {
		// A null list adds nothing; filters are appended in list order after whatever filterList
		// already holds.
		if(customFilters != null){
			for(String filter:customFilters){
				try{
					// Names are trimmed first, so entries with surrounding spaces still resolve.
					Class<?> fClass = ClassTools.loadClassWithExceptionInfo(StringUtils.trim(filter), CsfError.LOAD_CUSTOM_FILTER_ERROR);
					if(!IFilter.class.isAssignableFrom(fClass)){
						LOGGER.error("过滤器"+filter+"没有实现IFilter接口，此过滤器将不生效。");
						continue;
					}
					// The class needs a public no-argument constructor; a failure here or in
					// loading falls to the catch below.
					Object instance = fClass.newInstance();
					filterList.add((IFilter)instance);
				}catch(Exception e){
					// Each failure is only logged, so one bad entry drops just that filter and the
					// rest still load.
					LOGGER.error("加载自定义过滤器"+filter+"失败，此过滤器将不生效。",e);
				}
			}
		}
	}

	/**
	 * 空启动
	 */
	@Override
	public void doStart() throws Exception {
		
	}
}
