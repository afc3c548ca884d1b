/*
 * Looks up public methods and wraps lookup failures as CSF errors.
 */
package com.ai.aif.csf.common.utils;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.lang.reflect.Method;

public class ReflectTools {

    private ReflectTools() {
    }

    public static Method getMethodWithExceptionInfo(Class<?> clazz, String name, Class<?>[] paramTypes, CsfError error)
            throws CsfException {
        try {
            // getMethod finds public methods, inherited ones included; null paramTypes means a
            // no-argument method.
            return clazz.getMethod(name, paramTypes == null ? new Class<?>[0] : paramTypes);
        } catch (Exception e) {
            // Class name and method name fill {0} and {1} of the given error.
            throw new CsfException(error, new Object[]{clazz.getName(), name}, e);
        }
    }
}
