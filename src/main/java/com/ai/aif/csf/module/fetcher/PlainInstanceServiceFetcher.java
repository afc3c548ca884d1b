package com.ai.aif.csf.module.fetcher;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.service.fetcher.IServiceFetcher;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.util.ServiceLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates a new object per call from the no-arg constructor; it does no pooling and keeps no
 * cache.
 */
public class PlainInstanceServiceFetcher implements IServiceFetcher {
    private static transient Log LOGGER = LogFactory.getLog(PlainInstanceServiceFetcher.class);


    @Override
    public Object getService(InvokerDiscoverApi.ServiceInvokeInfo serviceInvokeInfo) throws CsfException {

        Class<?> clazz = serviceInvokeInfo.implClass;
        // When implClass is null (developer mode, generated meta invokers), the implementation
        // of interfaceClass registered for java.util.ServiceLoader (META-INF/services) is used.
        // Any failure, or no implementation, is logged and turned into a null result, so
        // callers must handle null.
        try {
            if (clazz == null) {
                return ServiceLoader.load(serviceInvokeInfo.interfaceClass).iterator().next();
            }
            return clazz.newInstance();
        } catch (Throwable e) {
            LOGGER.error("实例化失败", e);
            return null;
        }
    }

    @Override
    public void doStart() throws Exception {
        LOGGER.error("Csf自带的实例工厂无需初始化！");
    }
}
