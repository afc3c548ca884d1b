/*
 * Module contract, tagged for the PREPARE phase, that turns the discovered invocation info of a
 * service into the object that serves the call; failures are reported as CsfException.
 */
package com.ai.aif.csf.executor.request.service.fetcher;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.configure.auto.annotation.XPhase;
import com.ai.aif.csf.configure.auto.constant.XPhaseType;
import com.ai.aif.csf.configure.auto.module.IXModule;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

@XPhase(XPhaseType.PREPARE)
public interface IServiceFetcher extends IXModule {
    public Object getService(InvokerDiscoverApi.ServiceInvokeInfo iinfo) throws CsfException;
    
}
