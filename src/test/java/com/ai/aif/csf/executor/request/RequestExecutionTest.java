/*
 * Tests request execution against the demo services from the test service definition. It covers
 * synchronous remote calls, refusal of blank codes and local-only services, and asynchronous calls
 * answered through a QueueSender. It also covers the timeout scan that answers slow async calls,
 * heartbeats, the thread a local call runs in, the client timeout taking precedence over the
 * service timeout, and per-service throughput and thread limits.
 */
package com.ai.aif.csf.executor.request;

import static com.ai.aif.csf.test.CsfTestSupport.assertError;
import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.context;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.executor.request.throuput.control.ThrouputController;
import com.ai.aif.csf.executor.request.worker.AsyncRequestTask;
import com.ai.aif.csf.executor.request.worker.FutureManager;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.QueueSender;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

public class RequestExecutionTest {

    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot();
    }

    private static Map sync(String code, Map busi, Map sys) {
        return CsfTestSupport.call(code, busi, sys);
    }

    @Test
    public void syncRemoteCallRunsTheChainInAPoolThread() {
        assertEquals("hello ann", response(call("demo_hello", "name", "ann")));
    }

    @Test
    public void blankCodeAndLocalOnlyServicesAreRefusedRemotely() {
        // A blank code gives SERVICE_CODE_EMPTY. demo_thread is local only, so a remote call to it
        // gives SERVICE_TYPE_NOT_CENTER.
        assertError(CsfError.SERVICE_CODE_EMPTY, call(" "));
        assertError(CsfError.SERVICE_TYPE_NOT_CENTER, call("demo_thread"));
    }

    @Test
    public void asyncCallSendsTheResultLater() throws Exception {
        QueueSender sender = new QueueSender();
        AsyncRequestTask task = FutureManager.getInstance().addAsyncRequest(sender,
                context(ProtocolType.SOCKET, "demo_add", map("a", 2, "b", 3), map()));
        // demo_add returns 2 + 3 = 5 to the sender.
        assertEquals(5, response(sender.next(2000)));
        assertTrue(task.isFinished());
    }

    @Test
    public void asyncCallSlowerThanItsTimeoutIsAnsweredByTheScanAndTheLateResultIsDropped() throws Exception {
        QueueSender sender = new QueueSender();
        long start = System.currentTimeMillis();
        AsyncRequestTask task = FutureManager.getInstance().addAsyncRequest(sender,
                context(ProtocolType.SOCKET, "demo_sleep", map("millis", 800L), map()));
        Map timeout = sender.next(2000);
        assertError(CsfError.SERVICE_INVOKE_TIMEOUT, timeout);
        long waited = System.currentTimeMillis() - start;
        // The timeout reply comes after the service timeout, allowing for scan granularity, but
        // before the 800 ms sleep ends.
        assertTrue("answered after " + waited, waited >= 250 && waited < 800);
        assertTrue(task.isTimeout());
        // The late result is dropped, so nothing else reaches the sender within 1200 ms.
        assertNull(sender.next(1200));
        assertTrue(task.isFinished());
    }

    @Test
    public void heartbeatIsAnsweredAtOnceSyncAndAsync() throws Exception {
        assertEquals("alive:csf-test", response(call("csf_inner_service")));
        QueueSender sender = new QueueSender();
        // A heartbeat is not scanned: it returns the shared UNNEED_SCAN_TASK sentinel and has
        // already been answered, so next(0) finds the reply.
        assertSame(AsyncRequestTask.UNNEED_SCAN_TASK, FutureManager.getInstance().addAsyncRequest(sender,
                context(ProtocolType.SOCKET, "csf_inner_service", map(), map())));
        assertEquals("alive:csf-test", response(sender.next(0)));
    }

    @Test
    public void localCallRunsInTheCallersThreadUnlessANewThreadIsAsked() throws Exception {
        String caller = Thread.currentThread().getName();
        // By default a local call runs in the caller's thread; pool threads are named with the
        // "CsfServer-" prefix.
        assertEquals(caller, response(CsfTestSupport.local("demo_thread", map(), map())));
        String pooled = (String) response(CsfTestSupport.local("demo_thread", map(), map("localForceNewThread", true)));
        assertTrue(pooled, pooled.startsWith("CsfServer-"));
        // The system property moves every local call to a pool thread. It is cleared in finally so
        // other tests keep the default.
        System.setProperty("Csf.Server.Control.LocalInvokeNeedNewThread", "true");
        try {
            pooled = (String) response(CsfTestSupport.local("demo_thread", map(), map()));
            assertTrue(pooled, pooled.startsWith("CsfServer-"));
        } finally {
            System.clearProperty("Csf.Server.Control.LocalInvokeNeedNewThread");
        }
        // demo_nested returns "outer|inner" thread names. A nested local call made from a pool
        // thread stays in that same thread.
        String nested = (String) response(CsfTestSupport.local("demo_nested", map(), map("localForceNewThread", true)));
        String[] threads = nested.split("\\|");
        assertTrue(nested, threads[0].startsWith("CsfServer-"));
        assertEquals(threads[0], threads[1]);
    }

    @Test
    public void clientTimeoutWinsOverTheServiceTimeout() {
        // the definition gives demo_sleep 300 ms
        assertEquals("slept 500", response(sync("demo_sleep", map("millis", 500L), map("timeoutByClient", 2000L))));
        // demo_throughput has the default 3000 ms
        Map result = sync("demo_throughput", map("millis", 600L), map("timeoutByClient", 200));
        assertError(CsfError.SERVICE_INVOKE_TIMEOUT, result);
        assertTrue(result.get("errorMessage").toString().contains("200"));
    }

    /**
     * The first call sleeps 600 ms on another thread. A second call 200 ms later must be refused
     * with SERVICE_INVOKE_LIMIT, which shows a limit of one. Once the first call ends, a new call
     * goes through again.
     */
    private static void assertOneAtATime(final String code) throws Exception {
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            Future<Map> first = other.submit(new Callable<Map>() {
                @Override
                public Map call() {
                    return sync(code, map("millis", 600L), map());
                }
            });
            Thread.sleep(200);
            assertError(CsfError.SERVICE_INVOKE_LIMIT, sync(code, map("millis", 1L), map()));
            assertEquals("slept 600", response(first.get()));
            assertEquals("slept 1", response(sync(code, map("millis", 1L), map())));
        } finally {
            other.shutdown();
        }
    }

    @Test
    public void throughputLimitTurnsAwayTheCallOverIt() throws Exception {
        assertOneAtATime("demo_throughput");
    }

    @Test
    public void aCountedCallIsTakenOffWhenTheLimitCannotBeReadAgain() throws Exception {
        // Counts one call under version "1.0", then releases it with a version that does not
        // resolve. If the count stayed raised, the call below would be refused under the limit of
        // one.
        ThrouputController.getInstance().increasement("demo_throughput", "1.0");
        ThrouputController.getInstance().decreasement("demo_throughput", "no-such-version");
        assertEquals("slept 1", response(sync("demo_throughput", map("millis", 1L), map())));
    }

    @Test
    public void threadLimitTurnsAwayTheCallOverIt() throws Exception {
        // Checks the thread limit with the same one-at-a-time pattern as the throughput limit.
        assertOneAtATime("demo_threadlimit");
    }
}
