/*
 * Servlet context listener that boots the framework when a web container starts the application.
 * contextInitialized runs EntryApplication with this annotated class as the entry, and only after
 * that succeeds does it set the system.state property to started. Shutdown does nothing.
 */
package com.ai.aif.csf.executor.warmup;

import com.ai.aif.csf.configure.auto.annotation.XBootApplication;
import com.ai.aif.csf.configure.boot.EntryApplication;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XBootApplication
public class HttpServerSideWarmup implements ServletContextListener {
    private static final transient Log LOGGER = LogFactory.getLog(HttpServerSideWarmup.class);

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {


        LOGGER.debug("Servlet Context初始化完成，开始预热");
        try {
            EntryApplication.run(HttpServerSideWarmup.class);
        } catch (Throwable e) {
            LOGGER.error("预热失败", e);
            // Rethrowing propagates the failure out of contextInitialized, so system.state is
            // never set to started after a failed boot.
            throw new RuntimeException("预热失败", e);
        }
        System.setProperty("system.state", "started");
        LOGGER.debug("预热完成");
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {

    }
}
