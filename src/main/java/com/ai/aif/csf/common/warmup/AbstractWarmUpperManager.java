/*
 * Runs the warm-up sequence once per JVM. Subclasses supply the system warm-uppers, the system
 * interceptors and the configured class-name lists. warmup guards the static state shared by all
 * instances, and warmupOnce builds the lists and runs the hooks in order. Custom entries are
 * appended after the system ones and so run after them.
 */
package com.ai.aif.csf.common.warmup;

import com.ai.aif.csf.api.common.warmup.IWarmUpper;
import com.ai.aif.csf.api.common.warmup.IWarmupInterceptor;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.CsfUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 预热流程：先执行所有拦截器的beforeWarmup，再执行系统预热器和配置的自定义预热器，
 * 最后执行所有拦截器的afterWarmup；失败时执行所有拦截器的exceptionWarmup，然后重新抛出。
 */
public abstract class AbstractWarmUpperManager {
    private static final Log LOGGER = LogFactory.getLog(AbstractWarmUpperManager.class);
    /**
     * Static, so only the first warmup call from any subclass does the work.
     */
    private static boolean warmed = false;
    /**
     * First failure, kept so every later call rethrows the same exception object.
     */
    private static Exception failure;

    protected abstract List<IWarmUpper> loadSystemWarmUpper();

    protected abstract List<IWarmupInterceptor> loadSystemWarmupInterceptor();

    /**
     * 自定义预热器类名，分号隔开。
     */
    protected abstract String customWarmUpperConfig() throws CsfException;

    protected abstract String customWarmupInterceptorConfig() throws CsfException;

    /**
     * 每个JVM只预热一次：模块启动的WARM阶段和ServerSideWarmup都经过这里，后来的调用不再执行，
     * 只抛出第一次的失败。
     */
    public void warmup() throws Exception {
        synchronized (AbstractWarmUpperManager.class) {
            if (!warmed) {
                // Set before the attempt, so a failed warm-up is never retried.
                warmed = true;
                try {
                    warmupOnce();
                } catch (Exception e) {
                    failure = e;
                }
            }
            // Also checked on the first call, which thus rethrows its own failure.
            if (failure != null) {
                throw failure;
            }
        }
    }

    private void warmupOnce() throws Exception {
        // Built outside the try, so a bad custom interceptor class fails before any hook runs and
        // no exceptionWarmup is called.
        List<IWarmupInterceptor> interceptors = new ArrayList<IWarmupInterceptor>(loadSystemWarmupInterceptor());
        for (String name : names(customWarmupInterceptorConfig())) {
            interceptors.add((IWarmupInterceptor) CsfUtils.instanceObject(name, IWarmupInterceptor.class));
        }
        try {
            List<IWarmUpper> uppers = new ArrayList<IWarmUpper>(loadSystemWarmUpper());
            // Custom warm-uppers are created before beforeWarmup, so a bad class name here
            // triggers exceptionWarmup even though beforeWarmup never ran.
            for (String name : names(customWarmUpperConfig())) {
                uppers.add((IWarmUpper) CsfUtils.instanceObject(name, IWarmUpper.class));
            }
            for (IWarmupInterceptor interceptor : interceptors) {
                interceptor.beforeWarmup();
            }
            for (IWarmUpper upper : uppers) {
                LOGGER.debug("执行预热器:" + upper.getClass().getName());
                upper.warmup();
            }
            for (IWarmupInterceptor interceptor : interceptors) {
                interceptor.afterWarmup();
            }
        } catch (Exception e) {
            for (IWarmupInterceptor interceptor : interceptors) {
                // If one exceptionWarmup throws, the remaining ones are skipped and that exception
                // replaces the original.
                interceptor.exceptionWarmup(e);
            }
            throw e;
        }
    }

    private static String[] names(String config) {
        // commons-lang split drops empty tokens, so "a.B;;c.D" gives two names; a null config
        // gives null, which becomes an empty array.
        String[] names = StringUtils.split(config, ";");
        return names == null ? new String[0] : names;
    }
}
