/*
 * EntryApplication walks values() in this order, so reordering the constants changes the start
 * order.
 */
package com.ai.aif.csf.configure.auto.constant;

/**
 * 模块启动阶段，按声明顺序启动。
 */
public enum XPhaseType {
    PREPARE, START, WARM
}
