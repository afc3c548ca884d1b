/*
 * Boots MetaParamsMappingFilter once, so calls run through an invoker built from each service's
 * meta XML. The tests cover bean, simple and void methods, a precompiled invoker found on the
 * classpath, and a service with no meta XML. They also check that TransInvokerFactory reuses one
 * invoker class per code but hands out a new instance each time.
 */
package com.ai.aif.csf.executor.service.description.meta;

import static com.ai.aif.csf.test.CsfTestSupport.assertError;
import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.executor.request.filter.params.mapping.MetaParamsMappingFilter;
import com.ai.aif.csf.executor.service.description.meta.abs.MetaInvoker;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.impl.DemoSVImpl;
import com.ai.aif.csf.test.interfaces.IDemoSV;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MetaParamsMappingFilter, with the meta XML from classpath files under com/ai/aif/csf/test/metas.
 */
public class MetaMappingTest {

    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot("Csf.Server.Filter.ParamMapping", MetaParamsMappingFilter.class.getName());
    }

    @Test
    public void beanParameterAndBeanReturnThroughTheGeneratedInvoker() {
        Map user = map("name", "ivy");
        // By default the bean comes back as the pojo, with the map turned into a User.
        IDemoSV.User pojo = (IDemoSV.User) response(call("meta_save", "user", user, "age", 6));
        assertEquals("ivy!", pojo.getName());
        assertEquals(6, pojo.getAge());
        // With retPojo false, the answer is a Map; the age is given as the text "6".
        Map generalized = (Map) response(call("meta_save", map("user", user, "age", "6"), map("retPojo", false)));
        assertEquals("ivy!", generalized.get("name"));
        // Positional values under var_request bind in parameter order, so age is 2.
        IDemoSV.User positional = (IDemoSV.User) response(call("meta_save", "var_request", new Object[]{user, 2}));
        assertEquals(2, positional.getAge());
    }

    @Test
    public void simpleAndNoReturnBranchesOfTheGenerator() {
        // The text "5" becomes an int, giving 4 + 5 = 9.
        assertEquals(9, response(call("meta_add", "a", 4, "b", "5")));
        // A void method answers null; lastPing shows the call ran.
        assertNull(response(call("meta_ping", "text", "meta pong")));
        assertEquals("meta pong", DemoSVImpl.lastPing);
    }

    @Test
    public void aPrecompiledInvokerOnTheClasspathIsUsed() {
        // The "precompiled" prefix shows that the classpath invoker ran instead of a generated
        // one.
        assertEquals("precompiled hello jo", response(call("meta_hello", "name", "jo")));
    }

    @Test
    public void aServiceWithoutMetaXmlIsRefused() {
        // meta_missing has no meta XML file, so it is refused with
        // CSF_META_CAN_NOT_FOUND_FILE_EXCEPTION.
        assertError(CsfError.CSF_META_CAN_NOT_FOUND_FILE_EXCEPTION, call("meta_missing"));
    }

    @Test
    public void theInvokerClassIsMadeOncePerCodeAndInstancesArePerCall() throws Exception {
        // An empty map and a null context both give an invoker for meta_add.
        MetaInvoker first = TransInvokerFactory.getInvoker("meta_add", map());
        MetaInvoker second = TransInvokerFactory.getInvoker("meta_add", null);
        // The same class is returned each time, while the instances are distinct, so no per-call
        // state is shared.
        assertSame(first.getClass(), second.getClass());
        assertNotSame(first, second);
    }
}
