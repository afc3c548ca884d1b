/*
 * Thin wrappers that turn a bean or a bean array into fastjson's generic JSON form.
 */
package com.ai.aif.csf.common.utils;

import com.alibaba.fastjson.JSON;

public class JSONHelper {

    private JSONHelper() {
    }

    public static Object voBeanToJson(Object bean, Class<?> type) {
        return JSON.toJSON(bean);
    }

    public static Object voBeansToJson(Object[] beans) {
        return JSON.toJSON(beans);
    }
}
