package com.ai.aif.csf.config.server.fether;

/**
 * 服务实例获取配置；自带的实例工厂没有可配置项。
 */
public class CfgCsfServiceFetcher {
}
