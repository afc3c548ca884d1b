/*
 * Starts the socket server in a separate JVM, with a recording warm-upper and three custom
 * shutdown steps, the middle of which fails. It then ends the process and reads its merged output.
 * The checks are that offline, pool stop and the custom steps are logged in that order, and that
 * the failing step does not stop the last one. Each marker must appear exactly once.
 */
package com.ai.aif.csf.executor.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.server.start.CsfStartSocket;
import com.ai.aif.csf.test.CsfTestSupport;
import com.ai.aif.csf.test.RecordingSafeShutdown;
import com.ai.aif.csf.test.RecordingWarmUpper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class ShutdownHookTest {

    @Test
    public void onTheShippedSettingsWarmUpRunsOnceAndSigtermRunsTheSafeShutdownThenEachCustomStepOnceInOrder()
            throws Exception {
        // Custom steps are joined by semicolons in the order they are expected to run.
        String customs = RecordingSafeShutdown.First.class.getName() + ";" + RecordingSafeShutdown.Failing.class.getName()
                + ";" + RecordingSafeShutdown.Last.class.getName();
        // A child JVM with the same classpath lets the shutdown hook run without ending the test's
        // own JVM.
        ProcessBuilder builder = new ProcessBuilder(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-DCsf.Server.Warm.WarmUpper=" + RecordingWarmUpper.class.getName(),
                "-DCsf.Server.Port=" + CsfTestSupport.freePort(), "-DCsf.Server.SafeShutdown.Custom=" + customs,
                CsfStartSocket.class.getName()));
        File log = File.createTempFile("csf-shutdown", ".log");
        log.deleteOnExit();
        // Standard error is merged into the log file, so one text holds every marker.
        Process server = builder.redirectErrorStream(true).redirectOutput(log).start();
        // Polls up to 300 × 100 ms, about 30 seconds, for the startup marker.
        for (int i = 0; i < 300 && !FileUtils.readFileToString(log, "UTF-8").contains("服务器成功"); i++) {
            Thread.sleep(100);
        }
        // Ending the process runs its shutdown hooks, which must finish within 30 seconds.
        server.destroy();
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        String text = FileUtils.readFileToString(log, "UTF-8");
        int offline = text.indexOf("从服务路由器下线成功");
        int poolClosed = text.indexOf("系统当前状态:stopped");
        int first = text.indexOf("custom-shutdown:First");
        int failed = text.indexOf("自定义安全停机选项失败");
        int last = text.indexOf("custom-shutdown:Last");
        // offline > 0 also requires the offline marker to be found, since indexOf returns -1 when
        // it is absent.
        assertTrue(text, offline > 0 && offline < poolClosed && poolClosed < first && first < failed && failed < last);
        // Exactly one match for each marker shows that warm-up ran once and that the hook did not
        // run the shutdown twice.
        for (String once : new String[]{"warmup:", "系统当前状态:stopped", "custom-shutdown:First", "custom-shutdown:Last"}) {
            assertEquals(text, 1, StringUtils.countMatches(text, once));
        }
    }
}
