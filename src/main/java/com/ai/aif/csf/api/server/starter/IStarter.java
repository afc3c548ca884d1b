/*
 * Lifecycle of one protocol server: start, stop, and block a caller until stopped.
 */
package com.ai.aif.csf.api.server.starter;

/**
 * 协议启动器。
 */
public interface IStarter {
    void start() throws Exception;

    void stop();

    /**
     * 阻塞直到stop被调用。
     */
    void waitToClose();
}
