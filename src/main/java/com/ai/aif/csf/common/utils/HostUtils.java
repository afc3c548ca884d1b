/*
 * Reads the listen port from server control configuration, which defaults to 8080 and throws
 * NumberFormatException on non-numeric text.
 */
package com.ai.aif.csf.common.utils;

import com.ai.aif.csf.config.server.control.CfgServerControl;
import com.ai.aif.csf.configure.factory.XConfig;

public class HostUtils {

    private HostUtils() {
    }

    /**
     * 服务监听端口，取自配置Csf.Server.Port。
     */
    public static int getHostListenPort() {
        return XConfig.get(CfgServerControl.class).port();
    }
}
