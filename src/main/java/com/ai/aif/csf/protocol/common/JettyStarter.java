/*
 * Runs a protocol on an embedded Jetty server. One root context carries the warm-up listener that
 * starts the modules, the management servlet at /manage and whatever servlets each subclass adds.
 */
package com.ai.aif.csf.protocol.common;

import com.ai.aif.csf.common.utils.HostUtils;
import com.ai.aif.csf.executor.safe.shutdown.ServerManagementServlet;
import com.ai.aif.csf.executor.warmup.HttpServerSideWarmup;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * 基于Jetty的协议：HttpServerSideWarmup作为上下文监听器启动模块，
 * 管理Servlet挂在/manage，协议自己的Servlet由子类挂载。
 */
public abstract class JettyStarter extends AbstractStarter {
    private Server server;

    /**
     * 模块由上下文监听器HttpServerSideWarmup启动。
     */
    @Override
    public void start() throws Exception {
        listen(HostUtils.getHostListenPort());
    }

    @Override
    protected void listen(int port) throws Exception {
        server = new Server(port);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        context.addEventListener(new HttpServerSideWarmup());
        context.addServlet(new ServletHolder(new ServerManagementServlet()), "/manage");
        addServlets(context);
        server.setHandler(context);
        try {
            server.start();
        } catch (Exception e) {
            // Stops a half-started server so its port is released before the failure propagates.
            server.stop();
            throw e;
        }
        // If its listener fails, the context can be unavailable while the server is running; that
        // counts as a start failure and the server is stopped.
        if (!context.isAvailable()) {
            server.stop();
            throw new IllegalStateException("http上下文启动失败");
        }
    }

    protected abstract void addServlets(ServletContextHandler context);

    @Override
    protected void close() throws Exception {
        // server is null if listen never ran, and close then does nothing.
        if (server != null) {
            server.stop();
        }
    }
}
