/*
 * Boots with ParamsMappingFilter as the parameter mapper. Plain maps are turned into the method's
 * bean types, and the bean result comes back as a Map. Missing values are null for demo_hello but
 * refused for demo_strict.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import static com.ai.aif.csf.test.CsfTestSupport.assertError;
import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.test.CsfTestSupport;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParamsMappingTest {

    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot("Csf.Server.Filter.ParamMapping", ParamsMappingFilter.class.getName());
    }

    @Test
    public void plainMapsAreRealizedAndTheResponseGeneralized() {
        // The user map becomes a bean, and the age text "4" becomes the int 4; the answer shows 4,
        // not the 1 inside the user map.
        Map saved = (Map) response(call("demo_save", "user", map("name", "dan", "age", 1), "age", "4"));
        assertEquals("dan!", saved.get("name"));
        assertEquals(4, saved.get("age"));
        // With no name sent, the parameter is null and the service answers "hello null".
        assertEquals("hello null", response(call("demo_hello")));
        // demo_strict has no value and fails with SERVICE_PARM_VALUE_EMPTY instead of receiving
        // null.
        assertError(CsfError.SERVICE_PARM_VALUE_EMPTY, call("demo_strict"));
    }
}
