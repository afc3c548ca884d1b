/*
 * Reads the server filter settings through XConfig, building each key from one prefix, so values
 * are looked up again on every call. The two custom filter lists are semicolon-separated strings
 * that split turns into lists of trimmed class names.
 */
package com.ai.aif.csf.config.server.filter;

import com.ai.aif.csf.configure.factory.XConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 过滤器配置，路径Csf.Server.Filter。
 */
public class CfgFilterModule {
    private static final String PREFIX = "Csf.Server.Filter.";

    public String paramMapping() {
        return XConfig.getValue(PREFIX + "ParamMapping");
    }

    public String serviceExecutor() {
        return XConfig.getValue(PREFIX + "ServiceExecutor");
    }

    /**
     * 远程调用的自定义过滤器类名，分号隔开。
     */
    public List<String> customRemote() {
        return split(XConfig.getValue(PREFIX + "CustomRemote"));
    }

    public List<String> customLocal() {
        return split(XConfig.getValue(PREFIX + "CustomLocal"));
    }

    private static List<String> split(String names) {
        List<String> list = new ArrayList<String>();
        // defaultString turns a missing value into an empty string, so the result is an empty list
        // rather than an error; blank pieces such as the middle of "A;;B" are dropped and the
        // remaining names trimmed.
        for (String name : StringUtils.split(StringUtils.defaultString(names), ";")) {
            if (StringUtils.isNotBlank(name)) {
                list.add(name.trim());
            }
        }
        return list;
    }
}
