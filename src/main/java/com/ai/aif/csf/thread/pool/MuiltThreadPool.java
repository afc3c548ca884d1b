/*
 * Contract of the request thread pool. It accepts MuiltPoolTask tasks, returns a Future of each
 * task's result map, and reports thread, queue and busy figures.
 */
package com.ai.aif.csf.thread.pool;

import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 请求线程池。
 */
public interface MuiltThreadPool {
    Future<Map> submit(MuiltPoolTask.AbstractMuiltPoolTask task);

    /**
     * 关闭线程池，最多等待timeout让已提交的请求结束。
     */
    void shutdown(long timeout, TimeUnit unit);

    int getTotalThreadCount();

    int getTotalQueueSize();

    int getActiveCount();

    int getQueueSize();

    boolean isBusy();
}
