/*
 * Boots with the service executor setting pointing at java.lang.String, a class that is no service
 * executor, and expects a plain call to fail with CLASS_NOT_IMPL_INTERFACE instead of running the
 * service.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import static com.ai.aif.csf.test.CsfTestSupport.assertError;
import static com.ai.aif.csf.test.CsfTestSupport.call;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.test.CsfTestSupport;

import org.junit.Test;

public class BadExecutorTest {

    @Test
    public void anExecutorClassThatIsNoServiceExecutorIsReported() throws Exception {
        CsfTestSupport.boot("Csf.Server.Filter.ServiceExecutor", "java.lang.String");
        assertError(CsfError.CLASS_NOT_IMPL_INTERFACE, call("demo_hello", "name", "x"));
    }
}
