/*
 * Hooks run before and after all warm-up steps, and with the error when warm-up fails.
 */
package com.ai.aif.csf.api.common.warmup;

import com.ai.aif.csf.common.exception.CsfException;

public interface IWarmupInterceptor {
    void beforeWarmup() throws CsfException;

    void afterWarmup() throws CsfException;

    void exceptionWarmup(Throwable e);
}
