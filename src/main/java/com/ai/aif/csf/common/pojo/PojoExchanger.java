/*
 * Converts between typed objects and generic maps, lists and simple values with fastjson.
 */
package com.ai.aif.csf.common.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Type;

/**
 * POJO与普通Map、List之间的互换。
 */
public class PojoExchanger {

    private PojoExchanger() {
    }

    /**
     * 把泛化的值(Map、List、简单值)实例化为给定类型；type带泛型时按泛型转换元素。
     */
    public static Object realize(Object value, Class<?> clazz, Type type) {
        if (value == null) {
            return null;
        }
        // type wins over clazz when both are given, so a List<Foo> type turns map elements into
        // Foo; null input returns null without calling fastjson.
        return TypeUtils.cast(value, type != null ? type : clazz, ParserConfig.getGlobalInstance());
    }

    /**
     * 把POJO泛化为Map、List与简单值，嵌套对象一并泛化。
     *
     * @param deep 调用方传入true；泛化总是包括嵌套对象
     */
    public static Object generalize(Object obj, boolean deep) {
        // fastjson's toJSON yields JSONObject and JSONArray, which implement Map and List.
        return obj == null ? null : JSON.toJSON(obj);
    }
}
