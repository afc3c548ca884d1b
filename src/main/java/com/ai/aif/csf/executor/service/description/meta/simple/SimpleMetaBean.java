/*
 * Chooses the MetaInvoker helper that reads a simple value, based only on the type string.
 */
package com.ai.aif.csf.executor.service.description.meta.simple;

import com.ai.aif.csf.executor.service.description.meta.MetaBean;

/**
 * 简单类型的值：基本类型由_int_(mp,key)等读取，String由_string_读取，其他类型读出后强制转换。
 */
public class SimpleMetaBean extends MetaBean {

    public SimpleMetaBean(String qName, String type, String desc, String xPath) {
        super(qName, type, desc, xPath);
    }

    @Override
    public String getFuncName() {
        // No dot and no bracket means a primitive name, e.g. int gives _int_; java.lang.String
        // gives _string_, and java.util.Date gives (java.util.Date)_value_.
        if (type.indexOf('.') < 0 && type.indexOf('[') < 0) {
            return "_" + type + "_";
        }
        if ("java.lang.String".equals(type)) {
            return "_string_";
        }
        return "(" + type + ")_value_";
    }

    /**
     * 把返回值装箱为Object的函数。
     */
    public String getReturnFunc() {
        return "_ret_";
    }
}
