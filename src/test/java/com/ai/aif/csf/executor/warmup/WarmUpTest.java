/*
 * Checks that each configured warm upper runs between the interceptor's before and after calls, in
 * the listed order, and only on the first warm-up in this JVM. After the first warm-up records its
 * events, three more warm-up entries must add nothing to the shared event list: the static helper,
 * a new manager and a new module start.
 */
package com.ai.aif.csf.executor.warmup;

import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.config.server.warm.CfgServerWarmUp;
import com.ai.aif.csf.executor.warmup.config.CsfServerWarmUpModule;
import com.ai.aif.csf.executor.warmup.manager.ServerWarmupManager;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.RecordingWarmUpper;

import java.util.Arrays;

import org.junit.Test;

public class WarmUpTest {
    private static final String UPPER = RecordingWarmUpper.class.getName();
    private static final String INTERCEPTOR = RecordingWarmUpper.Interceptor.class.getName();

    @Test
    public void customUppersRunBetweenTheInterceptorsOncePerJvm() throws Throwable {
        CsfTestSupport.boot();
        System.setProperty("Csf.Server.Warm.WarmUpper", UPPER + ";" + UPPER);
        System.setProperty("Csf.Server.Warm.WarmUpInterceptor", INTERCEPTOR
                + ";com.ai.aif.csf.executor.warm.interceptor.RegisterInterceptor");
        ServerSideWarmup.warmup();
        String warm = "warmup:poolThreads=4,active=0";
        // The upper is named twice in the property, so two identical warmup events are expected.
        assertEquals(Arrays.asList("before", warm, warm, "after"), RecordingWarmUpper.EVENTS);
        ServerSideWarmup.warmup();
        new ServerWarmupManager().warmup();
        new CsfServerWarmUpModule(new CfgServerWarmUp()).doStart();
        assertEquals(4, RecordingWarmUpper.EVENTS.size());
    }
}
