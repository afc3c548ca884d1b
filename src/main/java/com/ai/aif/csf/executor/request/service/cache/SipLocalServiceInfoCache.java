/*
 * Keeps one shared instance holding a lazily filled map from service code to its invocation info.
 * getServiceInvokeInfo reads from that map. The loader built in the constructor resolves a code by
 * asking the InvokerDiscoverApi module for that service at version "1.0".
 */
package com.ai.aif.csf.executor.request.service.cache;

import com.ai.aif.csf.common.container.LazyLoadCacheMap;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi.ServiceInvokeInfo;

public class SipLocalServiceInfoCache {
	/**
	 * volatile makes sure a thread that sees a non-null instance also sees its map already set up,
	 * which the unlocked first check depends on.
	 */
	private static volatile SipLocalServiceInfoCache INSTANCE = null;
    private static final Object LOCKER = new Object() ;
    private LazyLoadCacheMap<String, ServiceInvokeInfo> localServiceInvokeInfoCache = null;
    public static SipLocalServiceInfoCache getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCKER) {
                // Checked again under the lock so that two threads racing past the first check
                // still build only one instance.
                if (INSTANCE == null) {
                    INSTANCE = new SipLocalServiceInfoCache();
                }
            }
        }
        return INSTANCE;
    }
    
    private SipLocalServiceInfoCache(){
    	localServiceInvokeInfoCache = new LazyLoadCacheMap<String, ServiceInvokeInfo>(new LazyLoadCacheMap.IValueLoader<String, ServiceInvokeInfo>() {
			
			public ServiceInvokeInfo loadByKey(String key) throws CsfException {
				return loadServiceInvokeInfo(key);
			}
			
			
			private ServiceInvokeInfo loadServiceInvokeInfo(String serviceCode) throws CsfException{
				InvokerDiscoverApi invokerModule = ModuleManager.get(InvokerDiscoverApi.class);
		        // The version is fixed, so every service code is looked up at "1.0" whatever
		        // version a caller has in mind.
		        return invokerModule.lookup(serviceCode, "1.0");
			}
    	});
    }
    
    /**
     * 获取ServiceInvokeInfo
     * @param serviceCode
     * @return
     * @throws CsfException
     */
    public ServiceInvokeInfo  getServiceInvokeInfo(String serviceCode) throws CsfException{
    	
    	return localServiceInvokeInfoCache.get(serviceCode);
    }
}
