/*
 * Runs on the default settings and checks how parameters reach the service. Named keys are bound
 * to the method's parameters, and an Object[] under var_request is bound by position. For reverse
 * services, one JSON object text is split by the parameter keys. The tests also check a void
 * service and how an exception thrown by the service comes back to the caller.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import static com.ai.aif.csf.test.CsfTestSupport.assertError;
import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.impl.DemoSVImpl;
import com.ai.aif.csf.test.interfaces.IDemoSV;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The default settings: TransportParamsMappingFilter, ServiceExecutor, and
 * ReverseSrvParamMappingFilter for a service whose reverse flag is "R".
 */
public class TransportMappingTest {

    /**
     * Boots once; every test shares the default-configured server.
     */
    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot();
    }

    @Test
    public void namedOrPositionalParamsReachTheMethod() {
        assertEquals(5, response(call("demo_add", "a", 2, "b", 3)));
        // The array binds by position, giving 4 + 5 = 9; one value for a method with two
        // parameters is refused as INVALID_BUSI_PARAM_NUM.
        assertEquals(9, response(call("demo_add", "var_request", new Object[]{4, 5})));
        assertError(CsfError.INVALID_BUSI_PARAM_NUM, call("demo_add", "var_request", new Object[]{4}));
    }

    @Test
    public void aServiceWithoutReturnAnswersNull() {
        // A void service answers null; the static lastPing shows the call did run.
        assertEquals(null, response(call("demo_ping", "text", "pong")));
        assertEquals("pong", DemoSVImpl.lastPing);
    }

    @Test
    public void reverseServiceSplitsOneJsonObjectByTheParameterKeys() {
        // The one JSON object is split by the keys: the upper-case USER still binds to the user
        // parameter, and the text "7" becomes the int age 7.
        Object answer = response(call("demo_reverse", "var_request", new Object[]{"{\"USER\":{\"name\":\"ann\"},\"age\":\"7\"}"}));
        IDemoSV.User user = (IDemoSV.User) answer;
        assertEquals("ann!", user.getName());
        assertEquals(7, user.getAge());
    }

    @Test
    public void reverseServiceTakesOneValuePerParameterAndPassesArrayTextOn() {
        // USER and user both name the same parameter, yet the call succeeds, with one value taken
        // for it.
        IDemoSV.User user = (IDemoSV.User) response(call("demo_reverse", "var_request",
                new Object[]{"{\"USER\":{\"name\":\"ann\"},\"user\":{\"name\":\"ann\"},\"age\":\"7\"}"}));
        assertEquals(7, user.getAge());
        // Array text for a string parameter is passed on unchanged, so the service sees "[1,2]".
        assertEquals("hello [1,2]", response(call("demo_reverse_hello", "var_request", new Object[]{"[1,2]"})));
        // The users array becomes the list parameter and separator binds on its own, so the names
        // are joined as "a+b".
        assertEquals("a+b", response(call("demo_reverse_names", "var_request",
                new Object[]{"{\"users\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"separator\":\"+\"}"})));
    }

    @Test
    public void aServiceThatThrowsAnswersWithItsExceptionResponse() {
        // The exception does not escape the call: the response is an error map coded
        // SERVICE_INVOKE_EXCEPTION whose message still holds the service's text.
        Map answer = (Map) response(call("demo_fail", "message", "no stock"));
        assertError(CsfError.SERVICE_INVOKE_EXCEPTION, answer);
        assertTrue(answer.get("errorMessage").toString().contains("no stock"));
    }
}
