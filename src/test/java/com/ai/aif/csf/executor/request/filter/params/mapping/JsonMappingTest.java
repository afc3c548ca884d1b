/*
 * Boots with JSONMappingFilter as the parameter mapper and checks how it binds business values.
 * Simple values are bound by key, and a bean parameter may arrive as a fastjson JSONObject, as
 * JSON text or as a plain map. demo_save answers with a JSONObject.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import static com.ai.aif.csf.test.CsfTestSupport.assertError;
import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.test.CsfTestSupport;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class JsonMappingTest {

    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot("Csf.Server.Filter.ParamMapping", JSONMappingFilter.class.getName());
    }

    @Test
    public void simpleValuesByKeyAndBeansFromJsonObjectOrText() {
        // Both ints are found by key, giving 2 + 3 = 5.
        assertEquals(5, response(call("demo_add", "a", 2, "b", 3)));
        // The appended "!" shows the service ran on the bound bean; age comes from its own key.
        JSONObject saved = (JSONObject) response(call("demo_save", "user", JSON.parseObject("{\"name\":\"ann\"}"), "age", 7));
        assertEquals("ann!", saved.get("name"));
        assertEquals(7, saved.get("age"));
        saved = (JSONObject) response(call("demo_save", "user", "{\"name\":\"bob\"}", "age", 8));
        assertEquals("bob!", saved.get("name"));
    }

    @Test
    public void aBeanGivenAsAMapIsConvertedAndMalformedBeanTextIsRefused() {
        assertEquals("eve!", ((JSONObject) response(call("demo_save", "user", map("name", "eve"), "age", 2))).get("name"));
        // Truncated JSON text for the bean is refused as INVALID_REQUEST and never reaches the
        // service.
        assertError(CsfError.INVALID_REQUEST, call("demo_save", "user", "{\"name\":", "age", 2));
    }
}
