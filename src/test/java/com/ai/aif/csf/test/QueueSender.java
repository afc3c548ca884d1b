/*
 * Collects sent responses in an unbounded queue, so a test can wait for each async answer in the
 * order it was sent.
 */
package com.ai.aif.csf.test;

import com.ai.aif.csf.api.server.request.executor.IResponseSender;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An async caller that keeps what it is sent.
 */
public class QueueSender implements IResponseSender {
    private final LinkedBlockingQueue<Map> sent = new LinkedBlockingQueue<Map>();
    private final long start = System.currentTimeMillis();

    @Override
    public void send(Map response) {
        sent.add(response);
    }

    @Override
    public long startStamp() {
        return start;
    }

    /**
     * Waits up to millis for the next response and gives null on timeout.
     */
    public Map next(long millis) throws InterruptedException {
        return sent.poll(millis, TimeUnit.MILLISECONDS);
    }
}
