/*
 * Boots the modules once and looks up services from the test definitions through the discovery
 * module. It checks the resolved interface, implementation, method, parameter metadata, control
 * settings, auth rules and XML meta. It also checks that an unknown code or version gives null,
 * that a definition naming a missing method fails with the service code, that the SIP cache
 * returns the same object twice, and that the router can be taken off.
 */
package com.ai.aif.csf.servicerouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.service.cache.SipLocalServiceInfoCache;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi.ServiceInvokeInfo;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.impl.DemoSVImpl;
import com.ai.aif.csf.test.interfaces.IDemoSV;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DiscoveryTest {
    private static InvokerDiscoverApi discover;

    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot();
        discover = ModuleManager.get(InvokerDiscoverApi.class);
    }

    @Test
    public void definedServicesResolveToTheirInvokeInfo() throws Exception {
        ServiceInvokeInfo save = discover.lookup("demo_save", "1.0");
        assertSame(IDemoSV.class, save.interfaceClass);
        assertSame(DemoSVImpl.class, save.implClass);
        assertEquals(IDemoSV.class.getMethod("saveUser", IDemoSV.User.class, int.class), save.method);
        assertEquals(2, save.inParamMetaDatas.length);
        assertEquals("user", save.inParamMetaDatas[0].paramKey);
        assertSame(IDemoSV.User.class, save.inParamMetaDatas[0].paramClass);
        assertSame(int.class, save.inParamMetaDatas[1].paramClass);
        // saveUser has two parameters; the second one sits at array position 1 but is expected to
        // have paramIndex 2.
        assertEquals(2, save.inParamMetaDatas[1].paramIndex);
        assertTrue(save.needReturn);
        assertEquals("central", save.serviceType);
        assertEquals("2", save.serviceExtendType);

        // Even with a null version, demo_hello is still found.
        ServiceInvokeInfo hello = discover.lookup("demo_hello", null);
        assertSame(String.class, hello.inParamMetaDatas[0].paramClass);
        assertEquals(2000L, discover.lookSysContrl("demo_hello", "1.0").BackendTimeout());
        assertEquals("tpl_order", discover.lookup("demo_process", "1.0").relatedTemplateTag);
        assertEquals("R", discover.lookup("demo_reverse", "1.0").isReverse);
        assertEquals("1", discover.lookSysContrl("demo_threadlimit", "1.0").threadLimitPattern());
        assertEquals("2", discover.lookSysContrl("demo_tps", "1.0").tpsLimit());
        assertEquals("1", discover.lookSysContrl("demo_throughput", "1.0").throughput());
        List<InvokerDiscoverApi.AuthBean> auth = discover.lookAuth("demo_auth", "1.0");
        assertEquals("operator", auth.get(1).getConditionKey());
        assertEquals("NOT_EQUAL", auth.get(1).getConditionOperator());
        assertEquals("guest", auth.get(1).getConditionValue());
        assertTrue(discover.lookMeta("meta_save").getXmlMeta().startsWith("<service"));
        // demo_strict's first parameter is declared as not accepting null.
        assertFalse(discover.lookup("demo_strict", "1.0").inParamMetaDatas[0].nullPermitted);
    }

    @Test
    public void anUnknownCodeIsNullAndItsCallIsRefused() throws Exception {
        assertNull(discover.lookup("no_such_service", "1.0"));
        assertNull(discover.lookup("demo_hello", "9.9"));
        assertNull(discover.lookMeta("no_such_service"));
        // An unknown code still gets control settings: the 3000 ms backend timeout rather than
        // demo_hello's defined 2000.
        assertEquals(3000L, discover.lookSysContrl("no_such_service", "1.0").BackendTimeout());
        // An http call to it gives the same SERVER_SERVICE_BASEINFO_EMPTY code that StarterTest
        // expects from every protocol.
        CsfTestSupport.assertError(CsfError.SERVER_SERVICE_BASEINFO_EMPTY, CsfTestSupport.call("no_such_service"));
    }

    @Test
    public void aDefinitionWhoseMethodDoesNotExistNamesTheService() {
        try {
            // The boot in boot() succeeds with this definition present; the error comes from the
            // lookup.
            discover.lookup("demo_badmethod", "1.0");
            fail();
        } catch (CsfException e) {
            assertEquals(CsfError.SERVICE_DEFINITION_ERROR.getCode(), e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains("demo_badmethod"));
        }
    }

    @Test
    public void sipCacheGivesVersionOneLoadedOnce() throws Exception {
        // The cache takes only the code, and the test expects the demo_add entry. The second
        // lookup must return the very same object, so the entry is built once.
        ServiceInvokeInfo first = SipLocalServiceInfoCache.getInstance().getServiceInvokeInfo("demo_add");
        assertEquals("add", first.method.getName());
        assertSame(first, SipLocalServiceInfoCache.getInstance().getServiceInvokeInfo("demo_add"));
    }

    @Test
    public void routerTakesTheServerOffAndGivesDegradeText() throws Exception {
        assertEquals("N_ok", ServiceRouter.getServiceInfo("demo_hello", "1.0").getDegrade());
        assertNull(ServiceRouter.getServiceInfo("no_such_service", "1.0"));
        assertTrue(ServiceRouter.isRegistered());
        // unRegister changes router state for the rest of this JVM, so any later test that needs a
        // registered router must not run after this one.
        ServiceRouter.unRegister();
        assertFalse(ServiceRouter.isRegistered());
    }
}
