package com.ai.aif.csf.executor.request.filter.module;

import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.configure.auto.annotation.XPhase;
import com.ai.aif.csf.configure.auto.constant.XPhaseType;
import com.ai.aif.csf.configure.auto.module.IXModule;

import java.util.List;

/**
 * 过滤器模块
 */
@XPhase(XPhaseType.START)
public interface IFilterModule extends IXModule{
	/**
	 * 构造默认的过滤器，默认的过滤器有CSF的基础业务功能，比如参数转换（framework级别的还是application级别的）
	 * 
	 * @return
	 */
	public IFilter paramMappingFilter();
	/**
	 * 添加本地自定义的filter
	 * @param filterList
	 */
	public void addCustomLocalFilters(List<IFilter> filterList);
	/**
	 * 添加远程自定义的filter
	 * @param filterList
	 */
	public void addCustomRemoteFilters(List<IFilter> filterList);
}
