package com.ai.aif.csf.test;

import com.ai.aif.csf.api.common.warmup.IWarmUpper;
import com.ai.aif.csf.api.common.warmup.IWarmupInterceptor;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.thread.pool.MuiltThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * A warm upper and an interceptor that record what ran, in order (the upper prints it too). An upper named in the
 * system property "test.warm.fail" throws.
 */
public class RecordingWarmUpper implements IWarmUpper {
    public static final List<String> EVENTS = new ArrayList<String>();

    @Override
    public void warmup() throws CsfException {
        // at WARM the request pool (START) must be running already
        String event = "warmup:poolThreads=" + ModuleManager.get(MuiltThreadPool.class).getTotalThreadCount()
                + ",active=" + ModuleManager.get(MuiltThreadPool.class).getActiveCount();
        EVENTS.add(event);
        System.out.println(event);
        if (Boolean.getBoolean("test.warm.fail")) {
            throw new IllegalStateException("warm-up failed on purpose");
        }
    }

    public static class Interceptor implements IWarmupInterceptor {
        @Override
        public void beforeWarmup() {
            EVENTS.add("before");
        }

        @Override
        public void afterWarmup() {
            EVENTS.add("after");
        }

        @Override
        public void exceptionWarmup(Throwable e) {
            EVENTS.add("exception:" + e.getMessage());
        }
    }
}
