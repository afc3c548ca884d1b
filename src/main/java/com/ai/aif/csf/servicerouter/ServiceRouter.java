/*
 * Keeps this server's router registration as an in-process flag and reads service information from
 * the FileInvokerDiscover registered in ModuleManager.
 */
package com.ai.aif.csf.servicerouter;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.FileInvokerDiscover;
import com.ai.aif.csf.servicerouter.utils.ServiceInfo;

/**
 * 服务路由器的替身：没有外部路由器，本服务器在路由器上的注册状态只是本进程中的一个标志；
 * 服务信息取自服务定义文件。
 */
public class ServiceRouter {
    /**
     * Starts true, and unRegister only clears it; volatile, so other threads see the change.
     */
    private static volatile boolean registered = true;

    private ServiceRouter() {
    }

    /**
     * 本服务器从路由器下线。
     */
    public static void unRegister() {
        registered = false;
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static ServiceInfo getServiceInfo(String serviceCode, String version) throws CsfException {
        // Throws CsfException if no FileInvokerDiscover is registered; returns null when no
        // definition matches.
        return ModuleManager.get(FileInvokerDiscover.class).getServiceInfo(serviceCode, version);
    }
}
