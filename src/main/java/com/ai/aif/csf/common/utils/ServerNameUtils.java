/*
 * Works out the name this server reports.
 */
package com.ai.aif.csf.common.utils;

import com.ai.aif.csf.config.server.control.CfgServerControl;
import com.ai.aif.csf.configure.factory.XConfig;

import java.net.InetAddress;

public class ServerNameUtils {

    private ServerNameUtils() {
    }

    /**
     * 配置Csf.Server.Name，未配置时为主机名。
     */
    public static String getServerName() {
        String name = XConfig.get(CfgServerControl.class).serverName();
        // A blank configured name counts as unset.
        if (StringUtils.isNotBlank(name)) {
            return name;
        }
        try {
            // Falls back to the local host name, and to "localhost" if that lookup fails.
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
