/*
 * Loads classes by name and wraps failures as CSF errors; the other helpers build on it.
 */
package com.ai.aif.csf.common.utils;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

public class ClassTools {

    private ClassTools() {
    }

    /**
     * Class.forName cannot resolve names such as int or void, so these are matched by name first.
     */
    private static final Class<?>[] PRIMITIVES = {void.class, boolean.class, byte.class, char.class, short.class,
            int.class, long.class, float.class, double.class};

    /**
     * 用线程上下文类加载器加载类，也接受基本类型名(例如void)和数组名(例如"[Ljava.lang.String;")。
     */
    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        for (Class<?> primitive : PRIMITIVES) {
            if (primitive.getName().equals(name)) {
                return primitive;
            }
        }
        // The thread context loader is tried first so application classes are found; this class's
        // own loader is used when none is set.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ClassTools.class.getClassLoader();
        }
        // Initializes the class, so its static initializers run here.
        return Class.forName(name, true, loader);
    }

    @SuppressWarnings("unchecked")
    public static <T> Class<T> loadClass(String name, Class<T> type) throws ClassNotFoundException {
        Class<?> clazz = loadClass(name);
        // A class that loads but has the wrong type is reported as ClassNotFoundException naming
        // the expected type.
        if (!type.isAssignableFrom(clazz)) {
            throw new ClassNotFoundException(name + " is not a " + type.getName());
        }
        return (Class<T>) clazz;
    }

    public static Class<?> loadClassWithExceptionInfo(String name, CsfError error) throws CsfException {
        try {
            return loadClass(name);
        } catch (Throwable e) {
            throw new CsfException(error, new Object[]{name}, e);
        }
    }
}
