/*
 * Under the CfgFilterModule properties, exposes an IFilterModule bean built as a
 * CsfDefaultFilterModule from the injected config.
 */
package com.ai.aif.csf.executor.request.filter.module.config;

import com.ai.aif.csf.config.server.filter.CfgFilterModule;
import com.ai.aif.csf.configure.auto.annotation.ActiveProperties;
import com.ai.aif.csf.configure.auto.annotation.XBean;
import com.ai.aif.csf.configure.auto.annotation.XEnableAutoConfig;
import com.ai.aif.csf.configure.auto.annotation.XInject;
import com.ai.aif.csf.executor.request.filter.module.CsfDefaultFilterModule;
import com.ai.aif.csf.executor.request.filter.module.IFilterModule;

/**
 * 自动配置
 */
@ActiveProperties(value = CfgFilterModule.class)
@XEnableAutoConfig
public class CsfFilterModuleAutoConfig {
	
	@XInject
	private CfgFilterModule cfg;
	
	@XBean
	public IFilterModule configure(){
		// The cfg field is injected, and the module holds this same object for all its later
		// reads.
		return new CsfDefaultFilterModule(cfg);
	}
}
