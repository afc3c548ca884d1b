/*
 * Builds a fresh reply map for each heartbeat with resultCode 0L and response "alive:" plus the
 * server name, e.g. alive:srv1 for server srv1.
 */
package com.ai.aif.csf.executor.request.heartbeat;

import com.ai.aif.csf.common.utils.ServerNameUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 心跳(服务编码csf_inner_service)的应答。
 */
public class HeartBeatHandler {

    private HeartBeatHandler() {
    }

    public static Map handleHeartBeat() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("resultCode", 0L);
        map.put("response", "alive:" + ServerNameUtils.getServerName());
        return map;
    }
}
