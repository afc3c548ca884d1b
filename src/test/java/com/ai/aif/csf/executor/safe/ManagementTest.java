/*
 * Starts the http server on a free port and drives its management servlet through the action query
 * parameter. It checks the states reported by query, the busy flag and counts on the monitoring
 * MBean, and the stop action. The single test depends on its order: the server must report started
 * before any call, and load is queued before busy is checked. Stop is asked for last, on a
 * separate thread.
 */
package com.ai.aif.csf.executor.safe;

import static com.ai.aif.csf.test.CsfTestSupport.context;
import static com.ai.aif.csf.test.CsfTestSupport.http;
import static com.ai.aif.csf.test.CsfTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.monitor.MonitorStarterManager;
import com.ai.aif.csf.executor.request.worker.FutureManager;
import com.ai.aif.csf.server.start.CsfStartHttp;
import com.ai.aif.csf.server.start.CsfUniformStarter;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.QueueSender;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * The management servlet on the http server, and the monitoring MBean.
 */
public class ManagementTest {
    /**
     * The servlet URL, set once the port is known and read by action.
     */
    private static String manage;

    /**
     * A null action sends no query string at all, which the servlet answers with "empty action".
     */
    private static String action(String action) throws Exception {
        return http(manage + (action == null ? "" : "?action=" + action), null, null);
    }

    @Test
    public void queryAndStopThroughTheServletAndFiguresOverJmx() throws Exception {
        int port = CsfTestSupport.freePort();
        manage = "http://127.0.0.1:" + port + "/manage";
        // The settings file and port must be in the system properties before the server thread
        // reads them.
        System.setProperty("csf.config", "csf-test.xml");
        System.setProperty("Csf.Server.Port", String.valueOf(port));
        Thread server = new Thread(() -> CsfStartHttp.main(new String[0]));
        server.start();
        // Polls until the server reports started, so the first servlet call cannot come before it
        // is up.
        while (!"started".equals(System.getProperty("system.state"))) {
            Thread.sleep(50);
        }
        // Starts the monitor so that the MBean read below is registered.
        MonitorStarterManager.start();
        assertEquals("normal", action("query"));
        // With system.state cleared, query reports starting; the state is set back so that later
        // answers reflect the running server.
        System.clearProperty("system.state");
        // QUERY matches query too, so the action name is matched without regard to case.
        assertEquals("starting", action("QUERY"));
        System.setProperty("system.state", "started");
        assertEquals("empty action", action(null));
        assertEquals("unknown action:pause", action("pause"));

        QueueSender sender = new QueueSender();
        // Ten async calls of 400 ms each, sent through a QueueSender so that their responses can
        // be taken one at a time.
        for (int i = 0; i < 10; i++) {
            FutureManager.getInstance().addAsyncRequest(sender, context(ProtocolType.SOCKET, "demo_sleep",
                    map("millis", 400L), map("timeoutByClient", 5000L)));
        }
        // Gives the workers time to pick up calls before the busy check.
        Thread.sleep(100);
        assertEquals("busy", action("query"));
        MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
        ObjectName monitor = new ObjectName(MonitorStarterManager.OBJECT_NAME);
        // The figures expect four worker threads, all taken, and four running demo_sleep calls
        // recorded.
        assertEquals(4, jmx.getAttribute(monitor, "TotalThreadNum"));
        assertEquals(4, jmx.getAttribute(monitor, "CurrentActiveThreadNum"));
        assertEquals(true, jmx.getAttribute(monitor, "Busy"));
        assertEquals(4L, ((Map) jmx.getAttribute(monitor, "ServiceRecords")).get("demo_sleep"));
        // Waits for all ten responses, up to 3000 ms each, before checking that the server is no
        // longer busy.
        for (int i = 0; i < 10; i++) {
            sender.next(3000);
        }
        assertEquals(false, jmx.getAttribute(monitor, "Busy"));

        ExecutorService stopper = Executors.newSingleThreadExecutor();
        // Stop is asked on another thread because that request only answers once stopping has
        // finished.
        Future<String> stop = stopper.submit(() -> action("stop"));
        // Half a second lets the stop begin, so query sees stopping in the meantime.
        Thread.sleep(500);
        assertEquals("stopping", action("query"));
        assertEquals("stop:success", stop.get());
        assertEquals("stopped", action("query"));
        // After a stop, the server must no longer be registered with the service router.
        assertFalse(ServiceRouter.isRegistered());
        stopper.shutdown();
        CsfUniformStarter.stop();
        server.join(5000);
    }
}
