/*
 * Contract for one warm-up step; a failure is reported as a CsfException.
 */
package com.ai.aif.csf.api.common.warmup;

import com.ai.aif.csf.common.exception.CsfException;

public interface IWarmUpper {
    void warmup() throws CsfException;
}
