/*
 * Starts the socket protocol with a warm upper set to throw. The start must fail with the warm-up
 * error as its cause, and the server must already have stopped listening on its port.
 */
package com.ai.aif.csf.server.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.RecordingWarmUpper;

import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class WarmFailureStarterTest {

    @Test
    public void aWarmUpFailureStopsTheStartedProtocolBeforeTheErrorComesOut() throws Exception {
        int port = CsfTestSupport.freePort();
        System.setProperty("csf.config", "csf-test.xml");
        System.setProperty("Csf.Server.Port", String.valueOf(port));
        System.setProperty("Csf.Server.Warm.WarmUpper", RecordingWarmUpper.class.getName());
        System.setProperty("Csf.Server.Warm.WarmUpInterceptor", RecordingWarmUpper.Interceptor.class.getName());
        // The upper reads this flag through Boolean.getBoolean, so it throws on every run. None of
        // these properties are cleared afterwards.
        System.setProperty("test.warm.fail", "true");
        try {
            CsfUniformStarter.start(ProtocolType.SOCKET);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("预热失败"));
            assertEquals("warm-up failed on purpose", e.getCause().getMessage());
        }
        // the boot's warm module ran it once and only logged the failure; the main got the same failure
        assertEquals(Arrays.asList("before", "warmup:poolThreads=4,active=0", "exception:warm-up failed on purpose"),
                RecordingWarmUpper.EVENTS);
        try {
            new Socket("127.0.0.1", port).close();
            fail("still listening");
        } catch (java.io.IOException expected) {
            // stopped
        }
    }
}
