/*
 * Guards the server warm-up so it runs at most once while this class is loaded. The first caller
 * wins the compare-and-set and runs a ServerWarmupManager built from XConfig; later callers only
 * log an error.
 */
package com.ai.aif.csf.executor.warmup;

import com.ai.aif.csf.executor.warmup.manager.ServerWarmupManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerSideWarmup {
    private static final transient Log LOGGER = LogFactory.getLog(ServerSideWarmup.class);

    private static volatile AtomicBoolean warmed = new AtomicBoolean(false);


    public static void warmup() throws Throwable {
        // The flag flips before the warm-up runs, so a failed warm-up still counts as done and a
        // retry only logs.
        if (warmed.compareAndSet(false, true)) {
            LOGGER.debug("服务端开始预热");
            new ServerWarmupManager().warmup();
        } else {
            LOGGER.error("当前预热接口已经调用过，不要重复调用");
        }

    }
}
