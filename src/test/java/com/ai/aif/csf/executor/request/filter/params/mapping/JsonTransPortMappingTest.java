/*
 * Boots with JsonTransPortParamsMappingFilter as the parameter mapper. Parameters arrive as one
 * JSON array text under var_request, each element an object with one key. Each value is converted
 * to the type of the method's parameter.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import static com.ai.aif.csf.test.CsfTestSupport.assertError;
import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.interfaces.IDemoSV;

import org.junit.BeforeClass;
import org.junit.Test;

public class JsonTransPortMappingTest {

    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot("Csf.Server.Filter.ParamMapping", JsonTransPortParamsMappingFilter.class.getName());
    }

    @Test
    public void jsonArrayOfObjectsIsConvertedToTheMethodsTypes() {
        // "5" is text and is converted to int, and the upper-case key B still binds to b, so 5 + 7
        // = 12.
        assertEquals(12, response(call("demo_add", "var_request", "[{\"a\":\"5\"},{\"B\":7}]")));
        IDemoSV.User user = (IDemoSV.User) response(call("demo_save",
                "var_request", "[{\"user\":{\"user_name\":\"x\",\"name\":\"cy\"}},{\"age\":\"3\"}]"));
        // The name from the nested user object is bound, and the text "3" becomes the int age 3.
        assertEquals("cy!", user.getName());
        assertEquals(3, user.getAge());
    }

    @Test
    public void eachParameterTakesOneValueAndAValueThatDoesNotConvertIsRefused() {
        // a and A both carry 5, and the result is still 5 + 7 = 12, so only one value reaches the
        // parameter.
        assertEquals(12, response(call("demo_add", "var_request", "[{\"a\":\"5\"},{\"A\":\"5\"},{\"b\":7}]")));
        // "x" cannot become an int, so the request is refused as INVALID_REQUEST.
        assertError(CsfError.INVALID_REQUEST, call("demo_add", "var_request", "[{\"a\":\"x\"},{\"b\":7}]"));
        // Named keys without var_request give this mapper nothing to bind, and the call fails with
        // REFLECT_INVOKE_EXCEPTION.
        assertError(CsfError.REFLECT_INVOKE_EXCEPTION, call("demo_add", "a", 2, "b", 3));
    }
}
