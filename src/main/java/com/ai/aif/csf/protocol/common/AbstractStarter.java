/*
 * Shared starter lifecycle: start runs the application entry and then listens on the host's port
 * through the subclass. stop closes the listener through the subclass and releases any thread
 * blocked in waitToClose.
 */
package com.ai.aif.csf.protocol.common;

import com.ai.aif.csf.api.server.starter.IStarter;
import com.ai.aif.csf.common.utils.HostUtils;
import com.ai.aif.csf.configure.boot.EntryApplication;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 协议启动器的公共部分：start启动模块并在配置的端口上监听，stop关闭监听并放行waitToClose。
 */
public abstract class AbstractStarter implements IStarter {
    private static final Log LOGGER = LogFactory.getLog(AbstractStarter.class);
    /**
     * Opened once by stop; waitToClose blocks on it until then.
     */
    private final CountDownLatch closed = new CountDownLatch(1);

    @Override
    public void start() throws Exception {
        EntryApplication.run(getClass());
        listen(HostUtils.getHostListenPort());
    }

    protected abstract void listen(int port) throws Exception;

    protected abstract void close() throws Exception;

    @Override
    public void stop() {
        try {
            close();
            LOGGER.info(getClass().getName() + "已停止监听");
        } catch (Exception e) {
            LOGGER.error(getClass().getName() + "停止失败", e);
        } finally {
            // Counted down in finally so waiters are released even when close throws.
            closed.countDown();
        }
    }

    @Override
    public void waitToClose() {
        try {
            closed.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting further.
            Thread.currentThread().interrupt();
        }
    }
}
