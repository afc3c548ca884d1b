package com.ai.aif.csf.module.control;

import com.ai.aif.csf.configure.auto.annotation.XPhase;
import com.ai.aif.csf.configure.auto.constant.XPhaseType;
import com.ai.aif.csf.configure.auto.module.IXModule;

/**
 * 服务端控制模块。
 */
@XPhase(XPhaseType.PREPARE)
public interface IServerControlModule extends IXModule {
    /**
     * 本地调用首次进入时是否放入线程池执行。
     */
    boolean localInvokeNeedNewThread();

    /**
     * 超时后等待事务提交完毕的总时间，毫秒。
     */
    long commitWaitTimeOut();

    /**
     * 元数据XML的获取方式，db或file。
     */
    String getMetaXmlFetchModel();
}
