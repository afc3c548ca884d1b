/*
 * Only registered modules that implement this are started; an exception from doStart propagates
 * out of run and ends the boot.
 */
package com.ai.aif.csf.configure.auto.module;

/**
 * 启动时由EntryApplication按阶段调用doStart的模块。
 */
public interface IXModule {
    void doStart() throws Exception;
}
