/*
 * Lists configuration classes; EntryApplication.configure gets the shared XConfig instance of each
 * and registers it in ModuleManager under that class.
 */
package com.ai.aif.csf.configure.auto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 自动配置使用的配置类，启动时注册到ModuleManager。 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ActiveProperties {
    Class<?>[] value();
}
