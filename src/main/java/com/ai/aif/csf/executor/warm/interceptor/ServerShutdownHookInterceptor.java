/*
 * After warm-up, registers a shutdown hook thread that first runs the server's safe shutdown
 * module and then each custom ISafeShutdown class named in the configuration.
 */
package com.ai.aif.csf.executor.warm.interceptor;

import com.ai.aif.csf.api.common.safe.shutdown.ISafeShutdown;
import com.ai.aif.csf.api.common.warmup.IWarmupInterceptor;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.shutdown.ShutdownHook;
import com.ai.aif.csf.common.utils.CsfUtils;
import com.ai.aif.csf.config.server.safe.CfgServerSafeShutdown;
import com.ai.aif.csf.executor.safe.shutdown.ServerSafeShutdown;
import com.ai.aif.csf.module.ModuleManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerShutdownHookInterceptor implements IWarmupInterceptor {

	private static final transient Log LOGGER = LogFactory.getLog(ServerShutdownHookInterceptor.class);

	public void beforeWarmup() throws CsfException {
	}

	public void afterWarmup() throws CsfException {
		LOGGER.debug("开始添加安全停机ShutdownHook");
		Thread t = new Thread() {
			@Override
			public void run() {
				// If the built-in shutdown fails, the error is logged and the custom steps still
				// run.
				try {
					ServerSafeShutdown shutdown = ModuleManager.get(ServerSafeShutdown.class);
					shutdown.safeShutdown();
				} catch (Exception e) {
					LOGGER.error("系统安全停机失败");
				}
				String[] customs = null;
				try {
					CfgServerSafeShutdown cfg = ModuleManager.get(CfgServerSafeShutdown.class);
					// StringUtils.split returns null for null input and drops empty tokens, so
					// "a.A;;b.B" yields two class names.
					customs = StringUtils.split(cfg.custom(), ";");
				} catch (CsfException e) {
					LOGGER.error("加载自定义安全停机选项异常", e);
					// 直接退出线程，无法执行自定义停机
					return;
				}
				if (customs == null || customs.length == 0) {
					return;
				} else {
					for (String custom : customs) {
						// 支持多个，分号隔开
						ISafeShutdown customIns = null;
						// Each custom step runs on its own, so one that fails to load or run is
						// logged and the loop goes on.
						try {
							customIns = (ISafeShutdown) CsfUtils.instanceObject(custom, ISafeShutdown.class);
							customIns.safeShutdown();
						} catch (Exception e) {
							LOGGER.error("自定义安全停机选项失败", e);
						}

					}
				}
			}
		};
		// The hook is added only when warm-up succeeds; the other two hooks do nothing.
		ShutdownHook.addShutdownHook(t);
		LOGGER.debug("添加安全停机ShutdownHook完成");
	}

	public void exceptionWarmup(Throwable e) {
	}
}
