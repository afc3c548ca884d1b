/*
 * Holds the single IServiceExecutor that performs actual service calls. The class name comes from
 * the serviceExecutor setting of CfgFilterModule; when it is empty, ServiceExecutor is used. The
 * class is loaded, checked to implement IServiceExecutor and created with its no-arg constructor
 * once, in the first getInstance call. Each later invoke is forwarded to that instance.
 */
package com.ai.aif.csf.executor.request.worker;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.config.server.filter.CfgFilterModule;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.executor.request.service.executor.IServiceExecutor;

public class ServiceExecutorAdapter {
    /**
     * Volatile so the double-checked locking never hands out an instance before init has set its
     * handler.
     */
    private static volatile ServiceExecutorAdapter INSTANCE = null;
    private static Object LOCKER = new Object();

    private IServiceExecutor handler = null;

    private ServiceExecutorAdapter() {
    }

    /**
     * init runs before INSTANCE is assigned, so a failed load throws to the caller and a later
     * call tries again.
     */
    public static ServiceExecutorAdapter getInstance() throws CsfException {
        if (INSTANCE == null) {
            synchronized (LOCKER) {
                if (INSTANCE == null) {
                    ServiceExecutorAdapter t = new ServiceExecutorAdapter();
                    t.init();
                    INSTANCE = t;
                }
            }
        }

        return INSTANCE;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void init() throws CsfException {
        String serviceExecutor = XConfig.get(CfgFilterModule.class).serviceExecutor();

        if (StringUtils.isEmpty(serviceExecutor)) {
            // A custom class can replace this default through configuration.
            serviceExecutor = "com.ai.aif.csf.executor.request.worker.ServiceExecutor";//默认使用基本的ServiceExecutor实现类，可以配置成自定义类
        }
        Class serviceExecuterClass = null;
        try {
            serviceExecuterClass = ClassTools.loadClass(serviceExecutor);
        } catch (ClassNotFoundException e1) {
            throw new CsfException(CsfError.CLASS_NOT_FOUND, new Object[]{serviceExecutor}, e1);
        }
        // Checked before instantiation, so the cast below never fails and a wrong class is
        // reported by name.
        if (!IServiceExecutor.class.isAssignableFrom(serviceExecuterClass)) {
            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{serviceExecutor, "IServiceExecutor"});
        }
        try {
            // Requires an accessible no-arg constructor; any failure to create the instance
            // becomes CLASS_INSTANCE_ERROR.
            handler = (IServiceExecutor) serviceExecuterClass.newInstance();
        } catch (Exception e) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{serviceExecutor}, e);
        }
    }

    public void invoke(UniformContext requestContext) throws CsfException {
        // One handler instance serves every call through this adapter, so it must not keep
        // per-request state in its fields.
        handler.invoke(requestContext);
    }

}
