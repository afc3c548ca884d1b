/*
 * Tests the request pool's thread and queue figures under load, then its shutdown. NAME_ASCENDING
 * ordering makes the "figures" test run before the "shutdown" test, because shutdown ends the pool
 * for the rest of the JVM.
 */
package com.ai.aif.csf.executor.request;

import static com.ai.aif.csf.test.CsfTestSupport.assertError;
import static com.ai.aif.csf.test.CsfTestSupport.call;
import static com.ai.aif.csf.test.CsfTestSupport.context;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static com.ai.aif.csf.test.CsfTestSupport.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.executor.monitor.ThreadPoolMetrics;
import com.ai.aif.csf.executor.request.worker.FutureManager;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.QueueSender;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The request pool's figures, then its shutdown (which ends the pool for this JVM).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PoolTest {

    @BeforeClass
    public static void boot() throws Exception {
        CsfTestSupport.boot();
    }

    /**
     * Queues asynchronous demo_sleep calls that all report to one sender. The 5000 ms client
     * timeout keeps the timeout scan from answering any of them first.
     */
    private static QueueSender load(int calls, long millis) throws Exception {
        QueueSender sender = new QueueSender();
        for (int i = 0; i < calls; i++) {
            FutureManager.getInstance().addAsyncRequest(sender, context(ProtocolType.SOCKET, "demo_sleep",
                    map("millis", millis), map("timeoutByClient", 5000L)));
        }
        return sender;
    }

    @Test
    public void figuresFollowTheSettingsAndTheLoad() throws Exception {
        FutureManager manager = FutureManager.getInstance();
        ThreadPoolMetrics idle = manager.getThreadPoolMetrics();
        assertEquals(4, idle.getTotalThreadNum());
        assertEquals(6, idle.getQueueLength());
        assertFalse(manager.isBusy());
        // Ten calls exactly fill the 4 threads plus the 6 queue slots.
        QueueSender sender = load(10, 400);
        // Gives the pool threads time to take their tasks before the figures are read.
        Thread.sleep(100);
        ThreadPoolMetrics loaded = manager.getThreadPoolMetrics();
        assertEquals(4, loaded.getCurrentActiveThreadNum());
        assertEquals(6, loaded.getCurrentUsedQueueLength());
        assertTrue(manager.isBusy());
        // one more than threads and queue hold is refused
        QueueSender refused = load(1, 1);
        // The eleventh call is refused with SERVER_THREAD_POOL_FULL instead of waiting.
        assertError(CsfError.SERVER_THREAD_POOL_FULL, refused.next(1000));
        for (int i = 0; i < 10; i++) {
            // The ten calls finish in batches of 4, 4 and 2 of 400 ms each, about 1200 ms in
            // total, well inside each 3000 ms wait.
            assertEquals("slept 400", response(sender.next(3000)));
        }
    }

    @Test
    public void shutdownWaitsForRunningCallsThenRefusesNewOnes() throws Exception {
        QueueSender sender = load(2, 500);
        // Lets both calls start before shutdown begins.
        Thread.sleep(50);
        long start = System.currentTimeMillis();
        FutureManager.getInstance().blockUtilShutdown(5, TimeUnit.SECONDS);
        // Each call sleeps 500 ms and about 50 ms have already passed, so a wait of at least 350
        // ms shows that shutdown waited for running calls.
        assertTrue(System.currentTimeMillis() - start >= 350);
        // A wait of 0 suffices, because both results arrived before shutdown returned.
        assertEquals("slept 500", response(sender.next(0)));
        assertEquals("slept 500", response(sender.next(0)));
        // After shutdown, a new synchronous call gets SERVER_THREAD_POOL_SHUT_DOWN.
        assertError(CsfError.SERVER_THREAD_POOL_SHUT_DOWN, call("demo_hello", "name", "late"));
    }
}
