/*
 * Applies a per-second call-rate limit to each service, read from the service's control settings
 * on every check. A limit of 0 rejects every call. A positive limit is enforced by a StatItem kept
 * per service code over a 1000 ms window. A negative limit means no limit, and any StatItem left
 * from an earlier limit is dropped.
 */
package com.ai.aif.csf.executor.request.tps;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TPSLimiterImpl implements ITPSLimiter{
    private static final Logger LOGGER = LoggerFactory.getLogger(TPSLimiterImpl.class);
    /**
     * Keyed by service code alone, so every version of one service shares a single rate window.
     */
    private final ConcurrentMap<String, StatItem> stats  = new ConcurrentHashMap<String, StatItem>();
	
	public boolean isAllowable(String serviceCode,String version) throws CsfException {
		int rate = getTPSLimit(serviceCode,version);
        if (rate == 0) {
        	return false;
        } else if(rate > 0){
        	long interval = 1 * 1000; // 1秒钟
            StatItem statItem = stats.get(serviceCode);
            if (statItem == null) {
                // putIfAbsent followed by get makes racing threads end up with the same StatItem,
                // and any extra one built is thrown away.
                stats.putIfAbsent(serviceCode, new StatItem(serviceCode, rate, interval));
                statItem = stats.get(serviceCode);
            }
            return statItem.isAllowable(serviceCode);
        }else{// <0
        	 StatItem statItem = stats.get(serviceCode);
        	 if(statItem != null){
        		 //如果之前有配置，则移除
        		 stats.remove(serviceCode);
        	 }
        	 return true;
        }
        
	}
	
	private int getTPSLimit(String serviceCode,String version){
		// Stays -1 when the setting is empty or the lookup or parse throws, for example "abc", so
		// such services run unlimited.
		int tpsLimit = -1;
		try{
			InvokerDiscoverApi discoverModule = ModuleManager.get(InvokerDiscoverApi.class);
			String tps = discoverModule.lookSysContrl(serviceCode, version).tpsLimit();
			if(StringUtils.isNotEmpty(tps)){
				tpsLimit = Integer.valueOf(StringUtils.trim(tps));
			}
		}catch(Exception e){
			LOGGER.error("服务:"+serviceCode+"获取流量控制配置失败", e);
		}
		return tpsLimit;
	}
}
