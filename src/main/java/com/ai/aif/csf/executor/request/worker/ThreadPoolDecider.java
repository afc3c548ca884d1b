/*
 * Decides whether a request runs on a new pooled thread or on the caller's thread. Non-LOCAL
 * protocols always get a new thread. For LOCAL calls, a true localForceNewThread system parameter
 * forces one; otherwise the first entry on a thread follows server configuration, and calls made
 * from inside a running request stay on the current thread.
 */
package com.ai.aif.csf.executor.request.worker;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.handle.RequestFirstAccessThreadLocal;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.module.control.IServerControlModule;

import java.util.Map;

/**
 * 一个请求是否进入线程池，由本类统一决策
 */
public class ThreadPoolDecider {

    private ThreadPoolDecider() {}

    public static boolean needPutInThreadPool(UniformContext requestContext) throws CsfException {
        if (requestContext.getCalleeProtocol() != Category.ProtocolType.LOCAL) {
            // 非local则新开线程
            return true;
        } else {
            // 本地协议调用
            boolean localForceNewThread = false;
            Map sysParams = requestContext.getSystemParams();
            if (sysParams != null) {
                // The value must be a Boolean; when absent, or when there are no system
                // parameters, the flag stays false.
                Boolean transformed = (Boolean) sysParams
                        .get("localForceNewThread");
                if (transformed != null) {
                    localForceNewThread = transformed;
                }
            }
            // 客户端指定使用新线程
            if (localForceNewThread) {
                return true;
            } else if (RequestFirstAccessThreadLocal.isFirstAccess()) {
                // 首次进入，是否走新线程根据配置决定
                IServerControlModule cfgControl = ModuleManager.get(IServerControlModule.class);
                return cfgControl.localInvokeNeedNewThread();
            } else {
                // 从本地线程进来的服务，直接走当前线程
                return false;
            }
        }
    }
}
