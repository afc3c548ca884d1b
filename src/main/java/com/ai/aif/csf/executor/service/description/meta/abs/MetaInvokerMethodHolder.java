/*
 * Eager singleton that resolves MetaInvoker's entry method once by reflection, so callers can
 * invoke it on any generated subclass instance.
 */
package com.ai.aif.csf.executor.service.description.meta.abs;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 持有MetaInvoker的入口方法，所有元数据服务共用。
 */
public class MetaInvokerMethodHolder {
    private static final MetaInvokerMethodHolder INSTANCE = new MetaInvokerMethodHolder();
    private final Method method;

    private MetaInvokerMethodHolder() {
        try {
            method = MetaInvoker.class.getMethod(MetaInvoker.ENTRY_METHOD, Map.class);
        } catch (NoSuchMethodException e) {
            // This runs during class initialization, so renaming the entry method makes this class
            // fail to load.
            throw new IllegalStateException(e);
        }
    }

    public static MetaInvokerMethodHolder getInstance() {
        return INSTANCE;
    }

    public Method getMetaInvokerMethod() {
        return method;
    }
}
