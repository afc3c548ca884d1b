/*
 * Static per-thread slot for caller user information.
 */
package com.ai.aif.csf.common.context;

/**
 * 当前线程的调用者用户信息。
 */
public class CsfSessionManager {
    private static final ThreadLocal<Object> CONTEXT = new ThreadLocal<Object>();

    private CsfSessionManager() {
    }

    public static Object getContext() {
        return CONTEXT.get();
    }

    public static void setContext(Object context) {
        // Null removes the entry instead of storing null, leaving nothing held on the thread.
        if (context == null) {
            CONTEXT.remove();
        } else {
            CONTEXT.set(context);
        }
    }
}
