/*
 * Implements IWarmUpper, but warmup only logs a start and an end message at debug level; it does
 * no other work and never throws.
 */
package com.ai.aif.csf.executor.warm.upper;

import com.ai.aif.csf.api.common.warmup.IWarmUpper;
import com.ai.aif.csf.common.exception.CsfException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerConfigWarmUpper implements IWarmUpper {
    private static final transient Log LOGGER = LogFactory.getLog(ServerConfigWarmUpper.class);


    @Override
    public void warmup() throws CsfException {
        LOGGER.debug("开始配置文件预热");
        LOGGER.debug("配置文件预热完成");
    }
}
