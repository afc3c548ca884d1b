/*
 * Immutable holder for the degrade status string of a service as seen by the router.
 */
package com.ai.aif.csf.servicerouter.utils;

/**
 * 服务路由器上的服务信息。
 */
public class ServiceInfo {
    private final String degrade;

    public ServiceInfo(String degrade) {
        this.degrade = degrade;
    }

    /**
     * 降级状态，例如"U_原因"表示不可用。
     */
    public String getDegrade() {
        return degrade;
    }
}
