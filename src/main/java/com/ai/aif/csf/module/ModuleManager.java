/*
 * Holds registered modules keyed by type in one static map guarded by the class lock. A lookup
 * tries the exact key first, then falls back to the first module, in registration order, that is
 * an instance of the requested type.
 */
package com.ai.aif.csf.module;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 已注册的模块和配置对象，按类型查找。
 */
public class ModuleManager {
    /**
     * LinkedHashMap keeps registration order; registering a type again replaces its value but
     * keeps its first position.
     */
    private static final Map<Class<?>, Object> MODULES = new LinkedHashMap<Class<?>, Object>();

    private ModuleManager() {
    }

    public static synchronized void register(Class<?> type, Object module) {
        MODULES.put(type, module);
    }

    /**
     * 按类型取模块，注册类型的子类型也可取到；没有时抛出CsfException。
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Class<T> type) throws CsfException {
        Object module = MODULES.get(type);
        // Example: a module registered under its own class is still found by
        // get(IServerControlModule.class) through isInstance; a null value never matches and ends
        // in MODULE_NOT_FOUND.
        if (module == null) {
            for (Object candidate : MODULES.values()) {
                if (type.isInstance(candidate)) {
                    module = candidate;
                    break;
                }
            }
        }
        if (module == null) {
            throw new CsfException(CsfError.MODULE_NOT_FOUND, new Object[]{type.getName()});
        }
        return (T) module;
    }

    /**
     * 按注册顺序列出所有模块。
     */
    public static synchronized List<Object> modules() {
        // Returns a copy, so callers can iterate without holding the lock.
        return new ArrayList<Object>(MODULES.values());
    }
}
