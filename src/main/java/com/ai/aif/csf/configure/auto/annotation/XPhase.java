/*
 * Sets a module's start phase; EntryApplication also looks for it on implemented interfaces and
 * superclasses, and uses START when none is found.
 */
package com.ai.aif.csf.configure.auto.annotation;

import com.ai.aif.csf.configure.auto.constant.XPhaseType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 模块的启动阶段。 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XPhase {
    XPhaseType value();
}
