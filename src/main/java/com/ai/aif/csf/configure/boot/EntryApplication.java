/*
 * Boots modules once per JVM: run loads each class named in the auto-config list and passes it to
 * configure, then starts modules phase by phase. configure registers a class's config objects,
 * fills its @XInject fields from ModuleManager and registers each @XBean result, so a class can
 * inject only what earlier list entries registered. Start order is phase first, then the order of
 * ModuleManager.modules().
 */
package com.ai.aif.csf.configure.boot;

import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.configure.annotation.XDescription;
import com.ai.aif.csf.configure.auto.annotation.ActiveProperties;
import com.ai.aif.csf.configure.auto.annotation.ConditionMustConfig;
import com.ai.aif.csf.configure.auto.annotation.XBean;
import com.ai.aif.csf.configure.auto.annotation.XEnableAutoConfig;
import com.ai.aif.csf.configure.auto.annotation.XInject;
import com.ai.aif.csf.configure.auto.annotation.XPhase;
import com.ai.aif.csf.configure.auto.constant.XPhaseType;
import com.ai.aif.csf.configure.auto.module.IXModule;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.module.ModuleManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 模块启动：每个JVM一次。从资源文件META-INF/csf-autoconfig读取自动配置类列表(每行一个类名)，
 * 注册配置对象和@XBean方法返回的模块，再按阶段PREPARE、START、WARM调用各模块的doStart。
 */
public class EntryApplication {
    private static final Log LOGGER = LogFactory.getLog(EntryApplication.class);
    public static final String AUTO_CONFIG_FILE = "META-INF/csf-autoconfig";

    /**
     * Set only after every doStart has returned, so a failed run leaves it false and a later call
     * repeats the whole boot, registering everything again.
     */
    private static boolean booted = false;

    private EntryApplication() {
    }

    public static synchronized void run(Class<?> bootClass) throws Exception {
        if (booted) {
            LOGGER.debug("模块已经启动，" + bootClass.getName() + "无需再次启动");
            return;
        }
        LOGGER.info("由" + bootClass.getName() + "启动模块");
        for (String name : autoConfigClasses()) {
            configure(ClassTools.loadClass(name));
        }
        // Taken after every class has been configured, so all @XBean results are present; each
        // phase pass starts only the modules whose phase matches it.
        List<Object> modules = ModuleManager.modules();
        for (XPhaseType phase : XPhaseType.values()) {
            for (Object module : modules) {
                // The phase comes from the runtime class, and registered objects that are not
                // IXModule, such as config objects, are skipped.
                if (module instanceof IXModule && phaseOf(module.getClass()) == phase) {
                    XDescription desc = module.getClass().getAnnotation(XDescription.class);
                    LOGGER.info("启动模块[" + phase + "]" + (desc == null ? module.getClass().getName() : desc.value()));
                    ((IXModule) module).doStart();
                }
            }
        }
        booted = true;
    }

    private static List<String> autoConfigClasses() throws Exception {
        // Read through the context class loader; a missing resource fails the boot instead of
        // silently starting nothing.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(AUTO_CONFIG_FILE);
        if (in == null) {
            throw new IllegalStateException("自动配置列表" + AUTO_CONFIG_FILE + "不存在");
        }
        try {
            List<String> names = IOUtils.readLines(in, StandardCharsets.UTF_8);
            // Blank and # lines are judged by their trimmed form, then the remaining names are
            // trimmed, so "  a.B  " loads a.B.
            names.removeIf(line -> line.trim().isEmpty() || line.trim().startsWith("#"));
            names.replaceAll(String::trim);
            return names;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static void configure(Class<?> clazz) throws Exception {
        if (!clazz.isAnnotationPresent(XEnableAutoConfig.class)) {
            LOGGER.warn(clazz.getName() + "没有@XEnableAutoConfig，不加载");
            return;
        }
        ConditionMustConfig condition = clazz.getAnnotation(ConditionMustConfig.class);
        // Example: @ConditionMustConfig("Csf.Server.Warm") loads the class only if csf.xml has
        // Csf, then Server, then Warm, or a system property named Csf.Server.Warm or starting with
        // "Csf.Server.Warm." exists.
        if (condition != null && !XConfig.contains(condition.value())) {
            LOGGER.info("没有配置" + condition.value() + "，不加载" + clazz.getName());
            return;
        }
        ActiveProperties properties = clazz.getAnnotation(ActiveProperties.class);
        if (properties != null) {
            for (Class<?> cfgClass : properties.value()) {
                // XConfig.get returns its shared per-class instance, so the registered object is
                // the same one other code obtains from XConfig.
                ModuleManager.register(cfgClass, XConfig.get(cfgClass));
            }
        }
        Object config = clazz.newInstance();
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(XInject.class)) {
                field.setAccessible(true);
                // Only fields declared on this class are injected, not inherited ones, and
                // injection happens before any @XBean method runs.
                field.set(config, ModuleManager.get(field.getType()));
            }
        }
        // getMethods sees public methods only, inherited ones included; an @XBean method must take
        // no arguments, since invoke passes none.
        for (Method method : clazz.getMethods()) {
            if (method.isAnnotationPresent(XBean.class)) {
                try {
                    // Registered under the declared return type, not the runtime class, so
                    // @XInject fields of that type find it.
                    ModuleManager.register(method.getReturnType(), method.invoke(config));
                } catch (InvocationTargetException e) {
                    // Unwraps the method's own exception so callers of run see it directly; an
                    // Error cause stays wrapped in InvocationTargetException.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
    }

    /**
     * 类、所实现接口或父类上的@XPhase；都没有时为START。
     */
    private static XPhaseType phaseOf(Class<?> clazz) {
        XPhaseType type = declaredPhase(clazz);
        return type == null ? XPhaseType.START : type;
    }

    /**
     * Search order is the class itself, then its interfaces depth-first in declaration order, then
     * the superclass chain; the first annotation found wins.
     */
    private static XPhaseType declaredPhase(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        XPhase phase = clazz.getAnnotation(XPhase.class);
        if (phase != null) {
            return phase.value();
        }
        for (Class<?> i : clazz.getInterfaces()) {
            XPhaseType type = declaredPhase(i);
            if (type != null) {
                return type;
            }
        }
        return declaredPhase(clazz.getSuperclass());
    }
}
