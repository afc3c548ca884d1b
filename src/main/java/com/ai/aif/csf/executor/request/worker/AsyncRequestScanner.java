/*
 * Times out asynchronous requests: watch queues a task and, once per JVM, starts a daemon thread
 * that calls scan about every 30 ms. scan drops finished tasks and, for a task running longer than
 * its taskTimeout, marks it timed out and sends a SERVICE_INVOKE_TIMEOUT response. Each task is
 * checked while holding that task's monitor.
 */
package com.ai.aif.csf.executor.request.worker;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionResponse;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 异步请求的超时扫描：每30毫秒检查一次未结束的异步任务，超过taskTimeout的任务标记为超时，
 * 并向调用者发送SERVICE_INVOKE_TIMEOUT异常响应；任务之后的结果不再发送。
 */
public class AsyncRequestScanner {
    private static final Log LOGGER = LogFactory.getLog(AsyncRequestScanner.class);
    public static final long SCAN_INTERVAL = 30L;
    private static final ConcurrentLinkedQueue<AsyncRequestTask> TASKS = new ConcurrentLinkedQueue<AsyncRequestTask>();
    /**
     * Only assigned inside the synchronized startOnce; it stays set after the thread ends, so an
     * interrupted scanner is never restarted.
     */
    private static Thread scanner = null;

    private AsyncRequestScanner() {
    }

    public static void watch(AsyncRequestTask task) {
        // The shared UNNEED_SCAN_TASK marker is compared by identity and never queued.
        if (task == AsyncRequestTask.UNNEED_SCAN_TASK) {
            return;
        }
        TASKS.add(task);
        startOnce();
    }

    private static synchronized void startOnce() {
        if (scanner != null) {
            return;
        }
        scanner = new Thread("CsfServer-AsyncRequestScanner") {
            @Override
            public void run() {
                while (true) {
                    scan();
                    try {
                        Thread.sleep(SCAN_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // Daemon, so the scanner does not keep the JVM alive.
        scanner.setDaemon(true);
        scanner.start();
    }

    static void scan() {
        long now = System.currentTimeMillis();
        // The queue's weakly consistent iterator lets watch add tasks during a scan; a task added
        // then may only be seen on the next round.
        for (Iterator<AsyncRequestTask> it = TASKS.iterator(); it.hasNext(); ) {
            AsyncRequestTask task = it.next();
            synchronized (task) {
                if (task.isFinished()) {
                    it.remove();
                } else if (now - task.requestStartTimestamp() > task.taskTimeout()) {
                    it.remove();
                    task.setTimeout(true);
                    // The reported timeout adds one scan interval, e.g. 1000 becomes 1030, to
                    // cover the scan delay.
                    long timeout = task.taskTimeout() + SCAN_INTERVAL;
                    LOGGER.error("异步请求超时,服务:" + task.serviceCode() + ",请求id:" + task.uuid());
                    task.send(ExceptionResponse.constructExceptionResponse(
                            new CsfException(CsfError.SERVICE_INVOKE_TIMEOUT, new Object[]{task.serviceCode(), timeout}),
                            task.serviceCode(), task.uuid()));
                }
            }
        }
    }
}
