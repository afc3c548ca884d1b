/*
 * Module that takes the server out of service in a fixed order: set system.state to "stopping",
 * unregister from the service router, wait, block until the request thread pool shuts down within
 * the configured milliseconds, then set "stopped". A failure in unregistration or pool shutdown is
 * logged and rethrown, leaving the state at "stopping" and skipping later steps. doStart registers
 * a JVM shutdown hook that runs this sequence and then each custom ISafeShutdown class listed in
 * the configuration.
 */
package com.ai.aif.csf.executor.safe.shutdown;

import com.ai.aif.csf.api.common.safe.shutdown.ISafeShutdown;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.shutdown.ShutdownHook;
import com.ai.aif.csf.common.utils.CsfUtils;
import com.ai.aif.csf.config.server.safe.CfgServerSafeShutdown;
import com.ai.aif.csf.configure.annotation.XDescription;
import com.ai.aif.csf.configure.auto.annotation.XPhase;
import com.ai.aif.csf.configure.auto.constant.XPhaseType;
import com.ai.aif.csf.configure.auto.module.IXModule;
import com.ai.aif.csf.executor.request.worker.FutureManager;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.ServiceRouter;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XPhase(XPhaseType.WARM)
@XDescription("服务端安全停机")
public class ServerSafeShutdown implements IXModule, ISafeShutdown {

    private static final transient Log LOGGER = LogFactory.getLog(ServerSafeShutdown.class);

    private final CfgServerSafeShutdown cfg;

    public ServerSafeShutdown(CfgServerSafeShutdown cfg) {
        this.cfg = cfg;
    }

    @Override
    public void safeShutdown() throws Exception {
        // ServerManagementServlet reports this property in reply to its query action.
        System.setProperty("system.state", "stopping");

        //从服务路由器下线
        LOGGER.info("开始从服务路由器下线");
        try {
            ServiceRouter.unRegister();
        } catch (Exception e) {
            LOGGER.error("从服务路由器下线失败", e);
            throw e;
        }
        LOGGER.info("从服务路由器下线成功");
        //下线后等待10秒再关闭线程池
        Thread.sleep(10 * 1000);

        //关闭服务端请求处理线程池
        LOGGER.info("开始关闭服务端请求处理线程池");
        try {
            // cfg.timeout() is read as milliseconds, so a value of 30000 gives the pool up to 30
            // seconds to drain.
            FutureManager.getInstance().blockUtilShutdown(cfg.timeout(), TimeUnit.MILLISECONDS);
        } catch (CsfException e) {
            LOGGER.error("关闭服务端请求处理线程池失败", e);
            throw e;
        }
        LOGGER.info("关闭服务端请求处理线程池成功");

        System.setProperty("system.state", "stopped");
        LOGGER.info("系统当前状态:stopped");
    }

    public void doStart() throws Exception {
        LOGGER.debug("开始添加安全停机ShutdownHook");
        ShutdownHook.addShutdownHook(new Thread() {

            @Override
            public void run() {

                // A failure here is only logged, so custom shutdown steps still run afterwards.
                try {
                    ServerSafeShutdown shutdown = ModuleManager.get(ServerSafeShutdown.class);
                    shutdown.safeShutdown();
                } catch (Exception e) {
                    LOGGER.error("系统安全停机失败");
                }

                String[] customs = null;
                try {
                    CfgServerSafeShutdown cfg = ModuleManager.get(CfgServerSafeShutdown.class);
                    // Splitting drops empty tokens, so "a.X;;b.Y" yields two class names, and a
                    // null setting yields null, which ends the hook below.
                    customs = StringUtils.split(cfg.custom(), ";");
                } catch (CsfException e) {
                    LOGGER.error("加载自定义安全停机选项异常", e);
                    return;
                }
                if (customs == null || customs.length == 0) {
                    return;
                }
                for (String custom : customs) {
                    ISafeShutdown customIns = null;
                    // Each custom class is created and run in its own try block, so one failure
                    // does not skip the rest.
                    try {
                        customIns = (ISafeShutdown) CsfUtils.instanceObject(custom, ISafeShutdown.class);
                        customIns.safeShutdown();
                    } catch (Exception e) {
                        LOGGER.error("自定义安全停机选项失败", e);
                    }
                }
            }
        });
        LOGGER.debug("添加安全停机ShutdownHook完成");
    }
}
