/*
 * Helpers for reflective instantiation and basic request checks.
 */
package com.ai.aif.csf.common.utils;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.util.Map;

public class CsfUtils {

    private CsfUtils() {
    }

    /**
     * 按类名创建实例，类必须实现给定类型且有无参构造方法。
     */
    public static Object instanceObject(String className, Class<?> type) throws CsfException {
        // Trims the name first, so " a.B " from a semicolon list still loads; a missing class
        // gives CLASS_NOT_FOUND.
        Class<?> clazz = ClassTools.loadClassWithExceptionInfo(StringUtils.trim(className), CsfError.CLASS_NOT_FOUND);
        if (!type.isAssignableFrom(clazz)) {
            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{clazz.getName(), type.getName()});
        }
        try {
            // Needs an accessible no-arg constructor; any failure becomes CLASS_INSTANCE_ERROR.
            return clazz.newInstance();
        } catch (Exception e) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{clazz.getName()}, e);
        }
    }

    /**
     * 校验请求参数：服务编码不能为空。
     */
    public static void validateParams(String serviceCode, Map sysParams, Map busiParams) throws CsfException {
        // isBlank treats null, empty and whitespace-only codes alike.
        if (StringUtils.isBlank(serviceCode)) {
            throw new CsfException(CsfError.SERVICE_CODE_EMPTY);
        }
    }
}
