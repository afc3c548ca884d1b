/*
 * Typed accessors over XConfig string values. Each accessor looks its key up through XConfig on
 * every call and parses the text there.
 */
package com.ai.aif.csf.config.server.control;

import com.ai.aif.csf.configure.factory.XConfig;

/**
 * 服务端控制配置，路径Csf.Server及Csf.Server.Control。
 */
public class CfgServerControl {
    private static final String PREFIX = "Csf.Server.Control.";

    public int port() {
        // Unset means 8080; non-numeric text throws NumberFormatException.
        return Integer.parseInt(XConfig.getValue("Csf.Server.Port", "8080"));
    }

    public String serverName() {
        return XConfig.getValue("Csf.Server.Name");
    }

    /**
     * 服务定义文件(类路径资源或文件路径)。
     */
    public String serviceDefinition() {
        return XConfig.getValue(PREFIX + "ServiceDefinition", "csf-services.json");
    }

    /**
     * 没有服务定义的超时时间(例如开发者模式)，毫秒。
     */
    public long defaultTimeout() {
        // Unset means 30000; parsed as a long, so non-numeric text throws NumberFormatException.
        return Long.parseLong(XConfig.getValue(PREFIX + "DefaultTimeout", "30000"));
    }

    public boolean isNeedUploadConntionNum() {
        // Boolean.parseBoolean treats anything but "true" in any case, unset included, as false.
        return Boolean.parseBoolean(XConfig.getValue(PREFIX + "UploadConnectionNum"));
    }

    public boolean localInvokeNeedNewThread() {
        // Off unless the value reads "true", ignoring case.
        return Boolean.parseBoolean(XConfig.getValue(PREFIX + "LocalInvokeNeedNewThread"));
    }

    public long commitWaitTimeOut() {
        // Unset means 5000; parsed as a long.
        return Long.parseLong(XConfig.getValue(PREFIX + "CommitWaitTimeOut", "5000"));
    }

    /**
     * 元数据XML的获取方式：db从服务定义文件读取，其余从类路径文件读取。
     */
    public String metaXmlFetchModel() {
        // Unset means file, which takes the classpath-file branch.
        return XConfig.getValue(PREFIX + "MetaXmlFetchModel", "file");
    }
}
