package com.ai.aif.csf.executor.request.throuput.control;

import com.ai.aif.csf.common.container.Counter;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-service call counter. increasement raises the count and throws once it reaches the
 * configured throughput limit. decreasement lowers a count that increasement raised.
 */
public class ThrouputController {
	private static final Logger LOGGER = LoggerFactory.getLogger(ThrouputController.class);
	//各个服务的锁
	private ConcurrentHashMap<String,Object> LOCKER_MAP = new ConcurrentHashMap<String,Object>();
	//计数器，统一计数
	private final Counter COUNTER = new Counter();
	private static volatile ThrouputController INSTANCE = null;
    private static Object INSTANCE_LOCKER = new Object();
    //获取指定服务的的锁
    private Object getLocker(String key){
    	// Fast path that reuses an existing lock without allocating.
    	Object locker = LOCKER_MAP.get(key);
    	if(locker != null){
    		return locker;
    	}
    	// If two threads race, putIfAbsent keeps the first object, so both read back the same
    	// lock.
    	LOCKER_MAP.putIfAbsent(key, new Object());
    	return LOCKER_MAP.get(key);
    }
    
    public static ThrouputController getInstance() {
        if (INSTANCE == null) {
            synchronized (INSTANCE_LOCKER) {
                if (INSTANCE == null) {
                    INSTANCE = new ThrouputController();
                }
            }
        }
        return INSTANCE;
    }
    
    
	private ThrouputController(){
		
	}
	
	/**
	 * Returns -1 when throughput is unset, non-numeric or unreadable. -1 means no limit.
	 */
	private long  getThrouputLimit(String serviceCode,String version){
		long invokeLimit = -1;
		try{
			InvokerDiscoverApi invokerModule = ModuleManager.get(InvokerDiscoverApi.class);
			String throughputStr=invokerModule.lookSysContrl(serviceCode, version).throughput();
			if(StringUtils.isNotEmpty(throughputStr)){
				invokeLimit = Long.valueOf(StringUtils.trim(throughputStr)) ;
			}
		}catch(Exception e){
			LOGGER.error("服务:"+serviceCode+"获取流量控制配置失败", e);
		}
		return invokeLimit;
	}
	/**
	 * 服务操作增1
	 * @param serviceCode
	 * @param version
	 * @return
	 * @throws CsfException
	 */
	public long increasement(String serviceCode,String version) throws CsfException{
		long invokeLimit = getThrouputLimit(serviceCode, version);
		// With no limit the counter is never touched.
		if(invokeLimit == -1){ return invokeLimit;}
		// Check and increment run under one per-service lock. With limit 10 and count 9, only one
		// of two concurrent calls gets 10; the other throws.
		synchronized (getLocker(serviceCode)) {
			 long currentInvokeNum = COUNTER.get(serviceCode);
			 //判断是否有限制
			 if(invokeLimit != -1 && currentInvokeNum >= invokeLimit){
				 throw new CsfException(CsfError.SERVICE_INVOKE_LIMIT, new Object[]{serviceCode});
			 }
			 COUNTER.increasment(serviceCode);
			 return COUNTER.get(serviceCode);
		}
	}
	/**
	 * 服务操作减1
	 * @param serviceCode
	 * @param version
	 * @return
	 */
	public long decreasement(String serviceCode,String version){
		// The limit is not read again: a call that was counted is taken off even if the limit
		// has since been removed or cannot be read, and an uncounted call finds nothing to take.
		synchronized (getLocker(serviceCode)) {
			 if(COUNTER.get(serviceCode) <= 0){ return -1;}
			 COUNTER.decreasment(serviceCode);
			 return COUNTER.get(serviceCode);
		}
	}
}
