/*
 * Boots the framework once for the class with warm-up settings and the JSON param-mapping filter.
 * It then checks the modules registered in ModuleManager, the order of warm-up events, custom
 * filter loading, and that running the entry point again does not reboot.
 * RecordingWarmUpper.EVENTS is static and holds the events from the class-level boot.
 */
package com.ai.aif.csf.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.config.server.filter.CfgFilterModule;
import com.ai.aif.csf.config.server.safe.CfgServerSafeShutdown;
import com.ai.aif.csf.executor.request.filter.AuthenticationFilter;
import com.ai.aif.csf.executor.request.filter.ServiceTPSFilter;
import com.ai.aif.csf.executor.request.filter.module.CsfDefaultFilterModule;
import com.ai.aif.csf.executor.request.filter.module.IFilterModule;
import com.ai.aif.csf.executor.request.filter.params.mapping.JSONMappingFilter;
import com.ai.aif.csf.executor.request.service.fetcher.IServiceFetcher;
import com.ai.aif.csf.executor.safe.shutdown.ServerSafeShutdown;
import com.ai.aif.csf.executor.warmup.config.IServerWarmUpModule;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.RecordingWarmUpper;
import com.ai.aif.csf.thread.pool.MuiltThreadPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Boot with Csf.Server.Warm set and the JSON mapping filter named in the settings.
 */
public class BootTest {

    @BeforeClass
    public static void boot() throws Exception {
        // Arguments alternate setting name and value; the warm upper and its interceptor both
        // append to RecordingWarmUpper.EVENTS.
        CsfTestSupport.boot("Csf.Server.Filter.ParamMapping", JSONMappingFilter.class.getName(),
                "Csf.Server.Warm.WarmUpper", RecordingWarmUpper.class.getName(),
                "Csf.Server.Warm.WarmUpInterceptor", RecordingWarmUpper.Interceptor.class.getName());
    }

    @Test
    public void bootRegistersEveryModule() throws Exception {
        assertTrue(ModuleManager.get(IFilterModule.class).paramMappingFilter() instanceof JSONMappingFilter);
        assertNotNull(ModuleManager.get(IServiceFetcher.class));
        // The 4 pool threads and the 2000 ms shutdown timeout must match the test configuration
        // that CsfTestSupport.boot loads.
        assertEquals(4, ModuleManager.get(MuiltThreadPool.class).getTotalThreadCount());
        assertNotNull(ModuleManager.get(ServerSafeShutdown.class));
        assertEquals(2000L, ModuleManager.get(CfgServerSafeShutdown.class).timeout());
    }

    @Test
    public void warmModuleRunsTheConfiguredWarmUpAfterTheStartPhase() throws Exception {
        assertNotNull(ModuleManager.get(IServerWarmUpModule.class));
        // The interceptor's before and after events wrap the warm-up, which ran when the pool had
        // 4 threads and none active.
        assertEquals(Arrays.asList("before", "warmup:poolThreads=4,active=0", "after"), RecordingWarmUpper.EVENTS);
    }

    @Test
    public void aTypeNobodyRegisteredIsACsfException() {
        try {
            // A type no module registered raises a CsfException coded MODULE_NOT_FOUND instead of
            // returning null.
            ModuleManager.get(Runnable.class);
            fail();
        } catch (CsfException e) {
            assertEquals(CsfError.MODULE_NOT_FOUND.getCode(), e.getCode());
        }
    }

    @Test
    public void customFiltersThatDoNotLoadOrAreNoFiltersAreSkipped() {
        CsfDefaultFilterModule module = new CsfDefaultFilterModule(new CfgFilterModule());
        List<IFilter> filters = new ArrayList<IFilter>();
        // A class that cannot load and a padded name of a class that is no IFilter are both
        // skipped. The two real filters are kept in the order given.
        module.loadCustomFilters(Arrays.asList("no.such.Filter", " java.lang.String ",
                AuthenticationFilter.class.getName(), ServiceTPSFilter.class.getName()), filters);
        assertEquals(2, filters.size());
        assertTrue(filters.get(0) instanceof AuthenticationFilter);
        assertTrue(filters.get(1) instanceof ServiceTPSFilter);
        module.addCustomRemoteFilters(filters);
        // addCustomRemoteFilters appends two more filters to the list, making four.
        assertEquals(4, filters.size());
    }

    @Test
    public void aSecondRunDoesNotBootAgain() throws Exception {
        IFilterModule before = ModuleManager.get(IFilterModule.class);
        // A second run must keep the same module instance and still show only the three events
        // from the first boot.
        com.ai.aif.csf.configure.boot.EntryApplication.run(BootTest.class);
        assertSame(before, ModuleManager.get(IFilterModule.class));
        assertEquals(3, RecordingWarmUpper.EVENTS.size());
    }
}
