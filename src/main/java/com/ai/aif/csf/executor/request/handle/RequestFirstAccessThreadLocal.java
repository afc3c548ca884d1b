/*
 * Per-thread flag: each thread starts with true, and setFirstAccess changes only the calling
 * thread's value, which stays until it is set again.
 */
package com.ai.aif.csf.executor.request.handle;

/**
 * 当前线程中的请求是否为首次访问：默认true，请求线程池的线程执行请求时置为false。
 */
public class RequestFirstAccessThreadLocal {
    private static final ThreadLocal<Boolean> FIRST_ACCESS = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.TRUE;
        }
    };

    private RequestFirstAccessThreadLocal() {
    }

    public static boolean isFirstAccess() {
        // Never null: initialValue supplies TRUE and the setter takes a primitive, so unboxing
        // cannot fail.
        return FIRST_ACCESS.get();
    }

    public static void setFirstAccess(boolean firstAccess) {
        FIRST_ACCESS.set(firstAccess);
    }
}
