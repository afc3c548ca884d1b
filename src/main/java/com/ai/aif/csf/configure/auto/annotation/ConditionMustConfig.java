/*
 * EntryApplication skips an auto-config class when XConfig.contains finds neither this path in the
 * file nor a system property equal to it or below it.
 */
package com.ai.aif.csf.configure.auto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** csf.xml中必须存在该路径(例如Csf.Server.Warm)，自动配置才生效。 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ConditionMustConfig {
    String value();
}
