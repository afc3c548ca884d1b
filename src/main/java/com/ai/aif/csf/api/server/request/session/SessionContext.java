/*
 * Moves caller user information between request maps and the per-thread slot held by
 * CsfSessionManager.
 */
package com.ai.aif.csf.api.server.request.session;

import com.ai.aif.csf.common.context.CsfSessionManager;

import java.util.Map;

/**
 * 会话模块：把调用者的用户信息绑定到当前线程，需要时放回响应。
 */
public class SessionContext {

    public void handleUserInfo(Map sysParams, String key) {
        // A null or absent value under key clears the current thread's slot instead of storing
        // null.
        CsfSessionManager.setContext(sysParams.get(key));
    }

    @SuppressWarnings("unchecked")
    public void handleNeedRetrunUserInfo(Map response, String key) {
        // Writes the thread's current value, possibly null, into the response under key.
        response.put(key, CsfSessionManager.getContext());
    }
}
