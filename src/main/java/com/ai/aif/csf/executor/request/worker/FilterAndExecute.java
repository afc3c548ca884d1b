/*
 * Runs a request through its filter chain and packs the outcome into the result map sent back to
 * the client. The chain instance depends on firstAccess, and any Throwable it raises is handed to
 * ExceptionUtils as a server-side CsfException. On success the map carries resultCode 0 and
 * whatever response the chain left on the context. The system params "userInfoReturn" and
 * "contextReturn" can each add an entry.
 */
package com.ai.aif.csf.executor.request.worker;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.api.server.request.session.SessionContext;
import com.ai.aif.csf.common.context.CsfSessionManager;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionUtils;
import com.ai.aif.csf.executor.request.filterchain.FilterChainImpl;
import com.ai.aif.csf.module.ModuleManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实际工作者一：执行拦截器链条，进而实现服务调用。<br>
 */
public class FilterAndExecute {

    private static final transient Log LOGGER = LogFactory.getLog(FilterAndExecute.class);

    /**
     * Only the static method is meant to be used, so no instances are created.
     */
    private FilterAndExecute() {
    }

    /**
     * 执行拦截器链，并得到响应。 <br>
     *
     * @param firstAccess：为true，表示首次访问进来的请求，在该拦截器链条中不立即调用服务，而是进行过滤后，
     *                                       将调用任务放入用户的处理线程池中；<br>
     *                                       为false，表示继续共用原来的线程，进行相关调用操作。<br>
     * @throws CsfException
     */
    public static Map filterAndExecute(UniformContext uniContext, boolean firstAccess) throws CsfException {
        // firstAccess picks the chain: true filters and hands the call to the user thread pool,
        // false invokes the service in the current thread.
        IFilterChain chain = FilterChainImpl.getInstance(firstAccess);
        try {
            chain.doFilter(uniContext);
        } catch (Throwable e) {
            // Errors as well as exceptions are caught, so a failure in any filter or in the
            // service reaches the caller as a server-side CsfException.
            ExceptionUtils.throwCsfException(e, CsfException.Side.SERVER);
        }
        Map map = new HashMap();
        // A Long 0 marks success; the response value is whatever the last chain step stored on the
        // context.
        map.put("resultCode", 0L);
        map.put("response", uniContext.getResponse());
        Map sysParams = uniContext.getSystemParams();
        Boolean needReturnUserInfo = (Boolean) sysParams.get("userInfoReturn");
        //返回UserInfo给客户端
        if (sysParams != null && needReturnUserInfo != null && needReturnUserInfo) {
            SessionContext sessionModule = ModuleManager.get(SessionContext.class);
            // The session module writes the user info into the result map under the key
            // "returnedUserInfo".
            sessionModule.handleNeedRetrunUserInfo(map, "returnedUserInfo");
        }
        //返回当前上下文给客户端
        Boolean needReturnContext = (Boolean) sysParams.get("contextReturn");
        if (sysParams != null && needReturnContext != null && needReturnContext) {
            //因为以上步骤可能修改或者扩展了原始的上下文，所以这里直接获取当前线程上下文返回给客户端;
            map.put("returnedUserInfo", CsfSessionManager.getContext());
        }

        return map;
    }

}
