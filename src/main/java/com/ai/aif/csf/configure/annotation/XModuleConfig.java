/*
 * Runtime type annotation that carries a single class reference, kept at runtime so it can be read
 * by reflection.
 */
package com.ai.aif.csf.configure.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 提供该模块的自动配置类。 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface XModuleConfig {
    Class<?> value();
}
