/*
 * Contract for shutting a component down in order; any failure surfaces as an exception.
 */
package com.ai.aif.csf.api.common.safe.shutdown;

public interface ISafeShutdown {
    void safeShutdown() throws Exception;
}
