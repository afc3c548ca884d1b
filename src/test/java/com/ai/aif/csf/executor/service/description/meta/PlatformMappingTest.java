/*
 * Boots PlatformParamsMappingFilter, which routes by service code. sip_ codes are handed the whole
 * business map, including process calls with their template tag. Other codes such as meta_add go
 * through the invoker generated from meta XML.
 */
package com.ai.aif.csf.executor.service.description.meta;

import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.executor.request.filter.params.mapping.PlatformParamsMappingFilter;
import com.ai.aif.csf.test.CsfTestSupport;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlatformMappingTest {

    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot("Csf.Server.Filter.ParamMapping", PlatformParamsMappingFilter.class.getName());
    }

    @Test
    public void sipCodesGetTheWholeBusinessMap() {
        // The service receives the map itself, so it sees both keys, x and y.
        assertEquals("[x, y]", ((Map) response(call("sip_demo", "x", 1, "y", 2))).get("keys"));
        // The sip process call reaches the process engine with tpl_sip and the unchanged
        // parameters.
        Map process = (Map) response(call("sip_process", "order", 3));
        assertEquals("tpl_sip", process.get("templateTag"));
        assertEquals(map("order", 3), process.get("parameters"));
    }

    @Test
    public void otherCodesGoThroughTheGeneratedInvoker() {
        // meta_add binds a and b through the generated invoker, giving 1 + 2 = 3.
        assertEquals(3, response(call("meta_add", "a", 1, "b", 2)));
    }
}
