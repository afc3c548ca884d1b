/*
 * Channel that delivers the response map of an asynchronous request.
 */
package com.ai.aif.csf.api.server.request.executor;

import java.util.Map;

/**
 * 异步请求的响应发送者。
 */
public interface IResponseSender {
    void send(Map response);

    /**
     * 请求进入服务端的时间戳，毫秒。
     */
    long startStamp();
}
