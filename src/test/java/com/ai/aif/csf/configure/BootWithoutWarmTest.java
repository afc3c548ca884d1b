/*
 * Boots through web-container startup, driven only by system properties. The first start uses a
 * missing service definition and must fail with a CsfException as its cause; the second start uses
 * a valid definition and succeeds. The test then checks that the unloadable mapping filter falls
 * back to TransportParamsMappingFilter and that no warm-up module is registered.
 */
package com.ai.aif.csf.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.filter.module.IFilterModule;
import com.ai.aif.csf.executor.request.filter.params.mapping.TransportParamsMappingFilter;
import com.ai.aif.csf.executor.warmup.HttpServerSideWarmup;
import com.ai.aif.csf.executor.warmup.config.IServerWarmUpModule;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.test.CsfTestSupport;

import org.junit.Test;

/**
 * The test settings have no Csf.Server.Warm, and name a mapping filter that does not load.
 */
public class BootWithoutWarmTest {

    @Test
    public void webContainerBootFailsWithAnExceptionThenBootsWithoutTheWarmModule() throws Exception {
        System.setProperty("csf.config", "csf-test.xml");
        System.setProperty("Csf.Server.Filter.ParamMapping", "no.such.MappingFilter");
        System.setProperty("Csf.Server.Control.ServiceDefinition", "services/missing.json");
        try {
            // The servlet context is null. The boot failure surfaces as a RuntimeException
            // wrapping the CsfException.
            new HttpServerSideWarmup().contextInitialized(null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof CsfException);
        }
        System.setProperty("Csf.Server.Control.ServiceDefinition", "services/test-services.json");
        new HttpServerSideWarmup().contextInitialized(null);
        assertEquals("started", System.getProperty("system.state"));

        assertTrue(ModuleManager.get(IFilterModule.class).paramMappingFilter() instanceof TransportParamsMappingFilter);
        try {
            ModuleManager.get(IServerWarmUpModule.class);
            fail();
        } catch (CsfException expected) {
            // the warm-up auto-config needs Csf.Server.Warm
        }
        // Boots the shared test setup again, so later tests in this JVM find the modules they
        // expect.
        CsfTestSupport.boot();
    }
}
