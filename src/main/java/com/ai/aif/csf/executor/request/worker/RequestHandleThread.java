/*
 * Pool thread that stores the task handed to it through setRequestTask; volatile publishes the
 * latest task across threads.
 */
package com.ai.aif.csf.executor.request.worker;

import com.ai.appframe2.complex.service.csf.IRequestHandleThread;
import com.ai.appframe2.complex.service.csf.IRequestTask;

/**
 * 请求线程池的线程，记录它当前执行的任务。
 */
public class RequestHandleThread extends Thread implements IRequestHandleThread {
    private volatile IRequestTask requestTask;

    public RequestHandleThread(Runnable r) {
        super(r);
    }

    @Override
    public void setRequestTask(IRequestTask task) {
        this.requestTask = task;
    }
}
