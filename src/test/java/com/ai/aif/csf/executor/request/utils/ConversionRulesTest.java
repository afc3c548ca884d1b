/*
 * Checks the static conversion helpers directly, with no server booted. CsfDataTypeUtils turns
 * type names into classes and converts values by type name. ParamTypeJudge and ParamJudgeUtils
 * turn string values into parameter types, with defaults for blanks. CsfReflexUtils binds JSON to
 * ParamMetaData and turns results back into JSON values.
 */
package com.ai.aif.csf.executor.request.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi.ParamMetaData;
import com.ai.aif.csf.test.interfaces.IDemoSV;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ConversionRulesTest {

    /**
     * Builds the key-and-class metadata that paramsTransFromJson matches JSON keys against.
     */
    private static ParamMetaData meta(String key, Class<?> type) {
        ParamMetaData meta = new ParamMetaData();
        meta.paramKey = key;
        meta.paramClass = type;
        return meta;
    }

    @Test
    public void typeNamesResolveToClassesIncludingArrays() {
        assertSame(int.class, CsfDataTypeUtils.getJavaClass("int"));
        assertSame(int[][].class, CsfDataTypeUtils.getJavaClass("int[][]"));
        assertSame(String[].class, CsfDataTypeUtils.getJavaClass("String[]"));
        // The bare name Date resolves to java.sql.Date, not java.util.Date.
        assertSame(java.sql.Date.class, CsfDataTypeUtils.getJavaClass("Date"));
        assertSame(IDemoSV.User.class, CsfDataTypeUtils.getJavaClass(IDemoSV.User.class.getName()));
        // java.util.Map counts as a simple type by name, but DateTime does not.
        assertTrue(CsfDataTypeUtils.isJavaSimpleDataTypeByClassName("java.util.Map"));
        assertFalse(CsfDataTypeUtils.isJavaSimpleDataTypeByClassName("DateTime"));
    }

    @Test
    public void transferConvertsByTypeName() {
        // A blank string becomes null for int but is kept as it is for String.
        assertNull(CsfDataTypeUtils.transfer(" ", "int"));
        assertEquals(" ", CsfDataTypeUtils.transfer(" ", "String"));
        // "3.9" is cut to 3, not rounded.
        assertEquals(3, CsfDataTypeUtils.transfer("3.9", "int"));
        // 70000 wraps as a short: 70000 - 65536 = 4464, and a Short's hash code is its value.
        assertEquals(4464, CsfDataTypeUtils.transfer(70000, "short").hashCode());
        // "Y" becomes true and -1 becomes false.
        assertEquals(Boolean.TRUE, CsfDataTypeUtils.transfer("Y", "boolean"));
        assertEquals(Boolean.FALSE, CsfDataTypeUtils.transfer(-1, "Boolean"));
        // A slash-separated date is accepted, and a date-only DateTime becomes a Timestamp at
        // midnight.
        assertEquals(java.sql.Date.valueOf("2020-02-03"), CsfDataTypeUtils.transfer("2020/02/03", "Date"));
        assertEquals(java.sql.Timestamp.valueOf("2020-02-03 00:00:00"), CsfDataTypeUtils.transfer("2020-02-03", "DateTime"));
        assertEquals(java.sql.Date.valueOf("2020-02-03"), CsfDataTypeUtils.transfer("2020-02-03", "java.sql.Date"));
        assertEquals(java.sql.Time.valueOf("10:20:30"), CsfDataTypeUtils.transfer("10:20:30", "java.sql.Time"));
        // A java.util.Date keeps its milliseconds (5) when turned into java.sql Date or Time.
        assertEquals(new java.sql.Date(5), CsfDataTypeUtils.transfer(new java.util.Date(5), "Date"));
        assertEquals(new java.sql.Time(5), CsfDataTypeUtils.transfer(new java.util.Date(5), "Time"));
    }

    @Test
    public void stringValuesBecomeTheParameterTypeWithBlankDefaults() throws Exception {
        // Blank defaults depend on the type: "" gives -1 for long and 0.0 for Double, " " gives 0
        // for Integer, and null for String.
        assertEquals(-1L, ParamTypeJudge.judgeParamType("", long.class));
        assertEquals(0, ParamTypeJudge.judgeParamType(" ", Integer.class));
        assertNull(ParamTypeJudge.judgeParamType(" ", String.class));
        // Comma-separated text splits into arrays and lists: "a,b" and "1,2", and a single "3"
        // becomes a one-element int[].
        assertArrayEquals(new String[]{"a", "b"}, (String[]) ParamTypeJudge.judgeParamType("a,b", String[].class));
        // JSON text becomes the bean, with the text "5" converted to the int age 5.
        IDemoSV.User user = (IDemoSV.User) ParamTypeJudge.judgeParamType("{\"name\":\"ed\",\"age\":\"5\"}", IDemoSV.User.class);
        assertEquals("ed", user.getName());
        assertEquals(5, user.getAge());
        assertEquals("{a=1}", ParamJudgeUtils.judgeParamType("{\"a\":1}", Map.class, null, "m").toString());
        assertEquals(2.5f, ParamJudgeUtils.judgeParamType("2.5", float.class, null, "f"));
        // underlineToCamel also capitalizes the first letter, so user_name becomes UserName.
        assertEquals("UserName", ParamJudgeUtils.underlineToCamel("user_name"));
        assertEquals(0d, ParamTypeJudge.judgeParamType("", Double.class));
        assertEquals(Boolean.TRUE, ParamTypeJudge.judgeParamType("true", boolean.class));
        assertArrayEquals(new long[]{1, 2}, (long[]) ParamTypeJudge.judgeParamType("1,2", long[].class));
        assertArrayEquals(new int[]{3}, (int[]) ParamJudgeUtils.judgeParamType("3", int[].class, null, "i"));
        assertEquals(Arrays.asList("a", "b"), ParamTypeJudge.judgeParamType("a,b", List.class));
        // Blank text for a List gives null, not an empty list.
        assertNull(ParamJudgeUtils.judgeParamType(" ", List.class, null, "l"));
        // A null name in the JSON does not stop the other fields from binding.
        assertEquals(7, ((IDemoSV.User) ParamTypeJudge.judgeParamType("{\"name\":null,\"age\":\"7\"}", IDemoSV.User.class)).getAge());
        // A JSON null is kept as a key with a null value in the map.
        assertEquals("{a=null}", ParamTypeJudge.judgeParamType("{\"a\":null}", Map.class).toString());
        assertEquals("{a=null}", ParamJudgeUtils.judgeParamType("{\"a\":null}", Map.class, null, "m").toString());
    }

    @Test
    public void jsonParamsFollowTheMetadataAndABasicTypeMayNotBeMissing() throws Exception {
        // Three parameters in order: a bean, a String and an int.
        ParamMetaData[] metas = {meta("user", IDemoSV.User.class), meta("tag", String.class), meta("n", int.class)};
        List<Object> params = CsfReflexUtils.paramsTransFromJson("{\"user\":{\"name\":\"fi\"},\"n\":\"[6]\"}", metas,
                new ArrayList<Object>());
        // tag is absent and comes back null; the text "[6]" is unwrapped to the int 6.
        assertEquals("fi", ((IDemoSV.User) params.get(0)).getName());
        assertNull(params.get(1));
        assertEquals(6, params.get(2));
        // Explicit nulls are allowed for the bean and the String.
        params = CsfReflexUtils.paramsTransFromJson("{\"user\":null,\"tag\":null,\"n\":1}", metas, new ArrayList<Object>());
        assertEquals(Arrays.asList(null, null, 1), params);
        try {
            // n is missing for an int parameter, so the call must throw.
            CsfReflexUtils.paramsTransFromJson("{\"user\":{}}", metas, new ArrayList<Object>());
            fail();
        } catch (Exception expected) {
            // n is an int and is missing
        }
    }

    @Test
    public void resultsBecomeJsonByTheirDeclaredType() throws Exception {
        IDemoSV.User user = new IDemoSV.User();
        user.setName("gus");
        // A bean result becomes a JSONObject, and the text "7" declared as int becomes 7.
        assertEquals("gus", ((JSONObject) CsfReflexUtils.transResultToJsonObject(user, IDemoSV.User.class.getName())).get("name"));
        assertEquals(7, CsfReflexUtils.transResultToJsonObject("7", "int"));
        // A void result becomes the empty string.
        assertEquals("", CsfReflexUtils.transResultToJsonObject(null, "void"));
        // A Timestamp is written as date and time to the second.
        assertEquals("2020-01-02 03:04:05", CsfReflexUtils.transResultToJsonObject(
                java.sql.Timestamp.valueOf("2020-01-02 03:04:05"), "java.sql.Timestamp"));
    }
}
