/*
 * Marker interface that tags IXModule implementations for the warm phase; it adds no methods and
 * serves as the bean type for warm-up modules.
 */
package com.ai.aif.csf.executor.warmup.config;

import com.ai.aif.csf.configure.auto.annotation.XPhase;
import com.ai.aif.csf.configure.auto.constant.XPhaseType;
import com.ai.aif.csf.configure.auto.module.IXModule;

@XPhase(XPhaseType.WARM)
public interface IServerWarmUpModule extends IXModule {

}
