/*
 * Base class of generated invokers: the generated _invoke_ reads arguments from the map with the
 * static helpers and wraps its result with _ret_ or, for beans, _pojo_. The helpers are protected
 * so generated subclasses can call them by bare name.
 */
package com.ai.aif.csf.executor.service.description.meta.abs;

import com.ai.aif.csf.common.pojo.PojoExchanger;
import com.ai.aif.csf.executor.request.utils.CsfDataTypeUtils;

import java.util.Map;

/**
 * 由元数据生成的调用类的基类。生成的类实现入口方法_invoke_，它从业务参数Map中读出各入参，
 * 调用服务并返回结果；下面的辅助方法供生成的代码调用。
 */
public abstract class MetaInvoker {
    public static final String ENTRY_METHOD = "_invoke_";

    /**
     * 服务是否有返回值。
     */
    public boolean isNeedReturn = true;

    /**
     * 为true时返回值保持POJO，否则泛化为Map。
     */
    protected boolean retPojo = true;

    public void setRetPojo(boolean retPojo) {
        this.retPojo = retPojo;
    }

    /**
     * MetaInvokerMethodHolder looks this up by name with one Map parameter, so its name and
     * signature must stay as they are.
     */
    public abstract Object _invoke_(Map mp) throws Exception;

    protected static Object _value_(Map mp, String key) {
        return mp.get(key);
    }

    /**
     * Any non-null value is converted with toString, so an Integer 5 becomes "5"; a missing key
     * gives null.
     */
    protected static String _string_(Map mp, String key) {
        Object v = mp.get(key);
        return v == null ? null : v.toString();
    }

    /**
     * Converts through CsfDataTypeUtils.transfer and rejects null, since a primitive parameter
     * cannot take a missing value; with key age absent, _int_ throws IllegalArgumentException
     * naming age and int.
     */
    private static Object simple(Map mp, String key, String type) {
        Object v = CsfDataTypeUtils.transfer(mp.get(key), type);
        if (v == null) {
            throw new IllegalArgumentException("参数" + key + "为空,不能转换为" + type);
        }
        return v;
    }

    protected static int _int_(Map mp, String key) {
        // The cast expects transfer to return an Integer for "int"; any other type makes it throw
        // ClassCastException.
        return ((Integer) simple(mp, key, "int")).intValue();
    }

    protected static long _long_(Map mp, String key) {
        return ((Long) simple(mp, key, "long")).longValue();
    }

    protected static double _double_(Map mp, String key) {
        return ((Double) simple(mp, key, "double")).doubleValue();
    }

    protected static float _float_(Map mp, String key) {
        return ((Float) simple(mp, key, "float")).floatValue();
    }

    protected static short _short_(Map mp, String key) {
        return ((Short) simple(mp, key, "short")).shortValue();
    }

    protected static byte _byte_(Map mp, String key) {
        return ((Byte) simple(mp, key, "byte")).byteValue();
    }

    protected static char _char_(Map mp, String key) {
        return ((Character) simple(mp, key, "char")).charValue();
    }

    protected static boolean _boolean_(Map mp, String key) {
        return ((Boolean) simple(mp, key, "boolean")).booleanValue();
    }

    /**
     * 把泛化的值实例化为Bean。
     */
    protected static Object _realize_(Object value, Class clazz) {
        return PojoExchanger.realize(value, clazz, null);
    }

    /**
     * Bean返回值：retPojo时保持POJO，否则泛化。
     */
    protected Object _pojo_(Object value) {
        // An instance method, not static, because the result depends on this invoker's retPojo.
        return retPojo ? value : PojoExchanger.generalize(value, true);
    }

    /**
     * The _ret_ overloads box each primitive so generated code can write return _ret_(x) for any
     * result type; Java picks the primitive overload for primitive arguments, and this one passes
     * objects through unchanged.
     */
    protected static Object _ret_(Object v) {
        return v;
    }

    protected static Object _ret_(int v) {
        return Integer.valueOf(v);
    }

    protected static Object _ret_(long v) {
        return Long.valueOf(v);
    }

    protected static Object _ret_(double v) {
        return Double.valueOf(v);
    }

    protected static Object _ret_(float v) {
        return Float.valueOf(v);
    }

    protected static Object _ret_(short v) {
        return Short.valueOf(v);
    }

    protected static Object _ret_(byte v) {
        return Byte.valueOf(v);
    }

    protected static Object _ret_(char v) {
        return Character.valueOf(v);
    }

    protected static Object _ret_(boolean v) {
        return Boolean.valueOf(v);
    }
}
