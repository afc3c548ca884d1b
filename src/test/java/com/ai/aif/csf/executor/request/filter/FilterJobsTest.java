/*
 * Boots the server once with the shared test settings and drives requests through the remote
 * filter chain with CsfTestSupport.call, judging each filter by the response or error code it
 * produces. Developer-mode calls carry a DevelopServiceInfoBean under developInfo in the call's
 * second map, so no service definition is needed. The other calls name codes such as demo_auth,
 * demo_tps or demo_whoami and pass their extras (ip, operator, userInfo, traceId) in that same
 * map. The last test also drives CsfXTraceModule directly and reads the log4j MDC to see the trace
 * id set and cleared.
 */
package com.ai.aif.csf.executor.request.filter;

import static com.ai.aif.csf.test.CsfTestSupport.assertError;
import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.module.trace.CsfXTraceModule;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.interfaces.IDemoSV;

import java.util.Map;

import org.apache.log4j.MDC;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The remote chain's filters, with AuthenticationFilter and ServiceTPSFilter named as custom
 * remote filters in the test settings.
 */
public class FilterJobsTest {

    /**
     * Runs once before any test in the class, so every test shares the one booted server.
     */
    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot();
    }

    /**
     * Builds the developer-mode description against IDemoSV; types and keys are set exactly as
     * given and may be null, as in the process call, where they are not used.
     */
    private static DevelopServiceInfoBean develop(String method, Class[] types, String[] keys) {
        DevelopServiceInfoBean info = new DevelopServiceInfoBean();
        info.setInterfaceClassName(IDemoSV.class.getName());
        info.setMethodName(method);
        info.setParamTypes(types);
        info.setParamKeys(keys);
        return info;
    }

    @Test
    public void developerModeRunsTheInterfaceMethodWithoutADefinition() {
        DevelopServiceInfoBean info = develop("add", new Class[]{int.class, int.class}, new String[]{"a", "b"});
        // The keys a and b bind in order to the two int parameters of add, so 3 + 4 gives 7.
        assertEquals(7, response(call("dev_add", map("a", 3, "b", 4), map("developInfo", info))));
    }

    @Test
    public void developerModeProcessCallReachesTheProcessEngine() {
        // The method name and null types do not matter here: once the process flag is set, the
        // call is expected to reach the process engine, which echoes back the template tag and the
        // business parameters.
        DevelopServiceInfoBean info = develop("ignored", null, null);
        info.setProcessService(true);
        info.setProcessTemplateTag("tpl_dev");
        Map answer = (Map) response(call("dev_process", map("order", 9), map("developInfo", info)));
        assertEquals("tpl_dev", answer.get("templateTag"));
        assertEquals(map("order", 9), answer.get("parameters"));
    }

    @Test
    public void processServiceFromTheDefinitionGetsParametersAndTemplateTag() {
        // No developer info is given, so the template tag tpl_order comes from the demo_process
        // definition.
        Map answer = (Map) response(call("demo_process", "order", 5));
        assertEquals("tpl_order", answer.get("templateTag"));
        assertEquals(map("order", 5), answer.get("parameters"));
    }

    @Test
    public void authenticationChecksIpAndOperatorConditions() {
        Map busi = map("name", "x");
        // The first call meets both conditions; the next two change only the ip or only the
        // operator, so either condition alone is enough to refuse the call.
        assertEquals("hello x", response(call("demo_auth", busi, map("ip", "127.0.0.1", "operator", "alice"))));
        assertError(CsfError.SERVICE_AUTH_ERROR, call("demo_auth", busi, map("ip", "127.0.0.2", "operator", "alice")));
        assertError(CsfError.SERVICE_AUTH_ERROR, call("demo_auth", busi, map("ip", "127.0.0.1", "operator", "GUEST")));
    }

    @Test
    public void tpsLimitAllowsItsRatePerSecond() throws Exception {
        // Two calls within one second pass and the third is refused, so demo_tps allows two per
        // second.
        assertEquals("hello a", response(call("demo_tps", "name", "a")));
        assertEquals("hello a", response(call("demo_tps", "name", "a")));
        assertError(CsfError.SERVICE_INVOKE_LIMIT, call("demo_tps", "name", "a"));
        // Waiting a full second lets the limit window pass; a shorter wait could leave the next
        // call refused.
        Thread.sleep(1000);
        assertEquals("hello a", response(call("demo_tps", "name", "a")));
        // demo_tps_zero refuses even its first call, while demo_hello has no limit and takes five
        // calls in a row.
        assertError(CsfError.SERVICE_INVOKE_LIMIT, call("demo_tps_zero", "name", "a"));
        for (int i = 0; i < 5; i++) {
            assertEquals("hello a", response(call("demo_hello", "name", "a")));
        }
    }

    @Test
    public void userInfoReachesTheServiceAndComesBackWhenAsked() {
        Map user = map("name", "bob");
        // The userInfo from the context is what demo_whoami returns; with userInfoReturn or
        // contextReturn set, the result map also carries it back under returnedUserInfo.
        assertEquals(user, response(call("demo_whoami", map(), map("userInfo", user))));
        Map result = call("demo_whoami", map(), map("userInfo", user, "userInfoReturn", true));
        assertEquals(user, result.get("returnedUserInfo"));
        result = call("demo_whoami", map(), map("userInfo", user, "contextReturn", true));
        assertEquals(user, result.get("returnedUserInfo"));
        // Without userInfo in the context, the service sees null.
        assertNull(response(call("demo_whoami")));
    }

    @Test
    public void traceIdIsKeptForTheCallsThreadAndDroppedAfter() {
        // The trace id from the context is visible to the service during the call, and the next
        // call without one sees null, so the id is not left on the worker thread.
        assertEquals("trace-42", response(call("demo_trace", map(), map("traceId", "trace-42"))));
        assertNull(response(call("demo_trace")));
        CsfXTraceModule trace = new CsfXTraceModule();
        // handleTrace puts the id into the log4j MDC, and clearTraceContext must remove it again.
        trace.handleTrace(map("traceId", "t1"));
        assertEquals("t1", MDC.get("traceId"));
        trace.clearTraceContext();
        assertNull(MDC.get("traceId"));
    }
}
