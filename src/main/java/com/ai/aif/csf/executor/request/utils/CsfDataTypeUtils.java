/*
 * Turns textual type descriptions into Java classes and converts string or object values into
 * those types. getJavaClass reads any "[]" suffixes into a JVM array descriptor around the class
 * that getJavaClassInner resolves from short names, primitive keywords or a fully qualified name.
 * isJavaSimpleDataTypeByClassName and csfConvertUtils both resolve a description through
 * getJavaClass, compare the result with a fixed set of classes, and csfConvertUtils hands the
 * actual conversion to commons-beanutils ConvertUtils. transfer matches type names without regard
 * to case and converts an arbitrary object itself, parsing numbers through BigDecimal and dates
 * with fixed patterns. Every method is static and no state is shared between calls.
 */
package com.ai.aif.csf.executor.request.utils;

import com.ai.aif.csf.common.utils.ClassTools;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @Description:
 * 数据类型转换辅助类
 */
public class CsfDataTypeUtils {
	/**
	 * Each type has a short form and a fully qualified form; transfer and isMapType compare
	 * against these ignoring case, while getJavaClassInner compares the short forms with exact
	 * case.
	 */
	public static final String DATATYPE_STRING = "String";
	public static final String DATATYPE_STRING_LONG = "java.lang.String";

	public static final String DATATYPE_SHORT = "Short";
	public static final String DATATYPE_SHORT_LONG = "java.lang.Short";

	public static final String DATATYPE_INTEGER = "Integer";
	public static final String DATATYPE_INTEGER_LONG = "java.lang.Integer";

	public static final String DATATYPE_LONG = "Long";
	public static final String DATATYPE_LONG_LONG = "java.lang.Long";

	public static final String DATATYPE_DOUBLE = "Double";
	public static final String DATATYPE_DOUBLE_LONG = "java.lang.Double";

	public static final String DATATYPE_FLOAT = "Float";
	public static final String DATATYPE_FLOAT_LONG = "java.lang.Float";

	public static final String DATATYPE_BYTE = "Byte";
	public static final String DATATYPE_BYTE_LONG = "java.lang.Byte";

	public static final String DATATYPE_CHAR = "Character";
	public static final String DATATYPE_CHAR_LONG = "java.lang.Character";

	public static final String DATATYPE_BOOLEAN = "Boolean";
	public static final String DATATYPE_BOOLEAN_LONG = "java.lang.Boolean";

	/**
	 * getJavaClassInner maps this short name to java.sql.Date, not java.util.Date.
	 */
	public static final String DATATYPE_DATE = "Date";
	public static final String DATATYPE_DATE_SQL_LONG = "java.sql.Date";
	public static final String DATATYPE_DATE_UTIL_LONG = "java.util.Date";

	public static final String DATATYPE_MAP = "Map";
	public static final String DATATYPE_MAP_LONG = "java.util.Map";

	public static final String DATATYPE_LIST = "List";
	public static final String DATATYPE_LIST_LONG = "java.util.List";

	public static final String DATATYPE_ARRAY_LIST = "ArrayList";
	public static final String DATATYPE_ARRAY_LIST_LONG = "java.util.ArrayList";

	public static final String DATATYPE_HASH_MAP = "HashMap";
	public static final String DATATYPE_HASH_MAP_LONG = "java.util.HashMap";

	public static final String DATATYPE_TIME = "Time";
	public static final String DATATYPE_TIME_LONG = "java.sql.Time";

	/**
	 * Has no fully qualified form; getJavaClassInner maps it to java.sql.Timestamp, and transfer
	 * recognises it only by this name.
	 */
	public static final String DATATYPE_DATETIME = "DateTime";

	public static final String DATATYPE_OBJECT = "Object";
	public static final String DATATYPE_OBJECT_LONG = "java.lang.Object";

	/**
	 * Because transfer ignores case, these keywords select the same branch as their wrapper names,
	 * so "short" and "Short" convert identically.
	 */
	public static final String DATATYPE_short = "short";
	public static final String DATATYPE_int = "int";
	public static final String DATATYPE_long = "long";
	public static final String DATATYPE_double = "double";
	public static final String DATATYPE_float = "float";
	public static final String DATATYPE_byte = "byte";
	public static final String DATATYPE_char = "char";
	public static final String DATATYPE_boolean = "boolean";

	/**
	 * Matching ignores case, so "hashmap" and "JAVA.UTIL.MAP" also count; a null type throws
	 * NullPointerException on the first comparison.
	 */
	public static boolean isMapType(String type){
		if(type.equalsIgnoreCase(DATATYPE_MAP))
			return true;
		if(type.equalsIgnoreCase(DATATYPE_MAP_LONG))
			return true;
		if(type.equalsIgnoreCase(DATATYPE_HASH_MAP))
			return true;
		if(type.equalsIgnoreCase(DATATYPE_HASH_MAP_LONG))
			return true;

		return false;
	}
	/**
	 * 将类型描述转换为java类类型
	 * 1、类型为简单类型或类、基本类型不带“[]”后缀
	 * 2、类型为简单类型或类、基本类型的数组整形采用“基本类型[]”形式描述，如：String[]、User[]、int[]，
	 *    多维数组在此基础之上添加“[]”后缀，如二维字符串数据形式为String[][]
	 * @param type  数据类型
	 * @return Class java类型
	 */
	public static Class getJavaClass(String type) {
		// 查找 []
		int index = type.indexOf("[]");
		// Without any "[]" the description names a single class or primitive and is resolved
		// directly.
		if (index < 0) {
			return getJavaClassInner(type);
		}
		// 数组
		String arrayString = "[";
		// 获取基本部分
		String baseType = type.substring(0, index);

		// The search restarts two characters past the previous match, so each further "[]" adds
		// one "[": for "int[][]" the first match is at 3, the second at 5, giving "[[" and finally
		// the descriptor "[[I".
		while ((index = type.indexOf("[]", index + 2)) >= 0) {
			arrayString += "[";
		}
		// Only the text before the first "[]" is resolved, so the base type follows the same
		// naming rules as a non-array description.
		Class baseClass = getJavaClassInner(baseType);
		try {
			String baseName = "";
			// Primitive element types need the single-letter JVM descriptor codes instead of a
			// class name.
			if (baseClass.isPrimitive()) {
				if (baseClass.equals(Boolean.TYPE)) {
					baseName = "Z";
				} else if (baseClass.equals(Byte.TYPE)) {
					baseName = "B";
				} else if (baseClass.equals(Character.TYPE)) {
					baseName = "C";
				} else if (baseClass.equals(Double.TYPE)) {
					baseName = "D";
				} else if (baseClass.equals(Float.TYPE)) {
					baseName = "F";
				} else if (baseClass.equals(Integer.TYPE)) {
					baseName = "I";
				} else if (baseClass.equals(Long.TYPE)) {
					baseName = "J";
				} else if (baseClass.equals(Short.TYPE)) {
					baseName = "S";
				}
			} else {
				// Reference element types use the "L<name>;" form, so "String[]" loads
				// "[Ljava.lang.String;".
				return ClassTools.loadClass(arrayString + "L" + baseClass.getName() + ";");
			}
			return ClassTools.loadClass(arrayString+baseName);
		} catch (ClassNotFoundException ex) {
			// The checked ClassNotFoundException is rethrown unchecked, so callers see a
			// RuntimeException for an unknown array element type.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 将基本类型转换为java类，其他类型按类名加载
	 */
	protected static Class getJavaClassInner(String type) {
		// Short names are compared with exact case here, so "string" falls through to class
		// loading instead of matching String.
		if (CsfDataTypeUtils.DATATYPE_STRING.equals(type))
			return String.class;
		if (CsfDataTypeUtils.DATATYPE_SHORT.equals(type))
			return Short.class;
		if (CsfDataTypeUtils.DATATYPE_INTEGER.equals(type))
			return Integer.class;
		if (CsfDataTypeUtils.DATATYPE_LONG.equals(type))
			return Long.class;
		if (CsfDataTypeUtils.DATATYPE_DOUBLE.equals(type))
			return Double.class;
		if (CsfDataTypeUtils.DATATYPE_FLOAT.equals(type))
			return Float.class;
		if (CsfDataTypeUtils.DATATYPE_BYTE.equals(type))
			return Byte.class;
		// "Char" is accepted as an extra alias for Character alongside "Character".
		if ("Char".equals(type))
			return Character.class;
		if (CsfDataTypeUtils.DATATYPE_CHAR.equals(type))
			return Character.class;
		if (CsfDataTypeUtils.DATATYPE_BOOLEAN.equals(type))
			return Boolean.class;
		// "Date" resolves to the SQL date class, so values converted through it are java.sql.Date
		// instances.
		if (CsfDataTypeUtils.DATATYPE_DATE.equals(type))
			return java.sql.Date.class;
		if (CsfDataTypeUtils.DATATYPE_TIME.equals(type))
			return java.sql.Time.class;
		if (CsfDataTypeUtils.DATATYPE_DATETIME.equals(type))
			return java.sql.Timestamp.class;
		if (CsfDataTypeUtils.DATATYPE_OBJECT.equals(type))
			return Object.class;
		// Lowercase keywords return the primitive class objects, which getJavaClass needs to build
		// descriptors such as "[I".
		if("short".equals(type))
			return Short.TYPE;
		if("int".equals(type))
			return Integer.TYPE;
		if("long".equals(type))
			return Long.TYPE;
		if("double".equals(type))
			return Double.TYPE;
		if("float".equals(type))
			return Float.TYPE;
		if("byte".equals(type))
			return Byte.TYPE;
		if("char".equals(type))
			return Character.TYPE;
		if("boolean".equals(type))
			return Boolean.TYPE;
		// Any name not listed above is treated as a class name for ClassTools, so
		// "java.lang.String" and user classes both resolve here; failure surfaces as a
		// RuntimeException.
		try {
			return ClassTools.loadClass(type);
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Only the eight exact lowercase primitive keywords count; wrapper names such as "Integer"
	 * return false.
	 */
	public static boolean isJavaBasicDataType(String type) {

		if ("short".equals(type))
			return true;
		if ("int".equals(type))
			return true;
		if ("long".equals(type))
			return true;
		if ("double".equals(type))
			return true;
		if ("float".equals(type))
			return true;
		if ("byte".equals(type))
			return true;
		if ("char".equals(type))
			return true;
		if ("boolean".equals(type))
			return true;

		return false;
	}

	/**
	 * Resolution goes through getJavaClass, so an unresolvable name throws instead of returning
	 * false, and only single-dimension arrays of the listed classes match: "int[][]" returns
	 * false.
	 */
	public static boolean isJavaSimpleDataTypeByClassName(String type) {
		Class clazz = getJavaClass(type);
		if (clazz.equals(String.class) || clazz.equals(String[].class))
			return true;
		if (clazz.equals(Short.class) || clazz.equals(Short[].class))
			return true;
		if (clazz.equals(short.class) || clazz.equals(short[].class))
			return true;
		if (clazz.equals(Integer.class) || clazz.equals(Integer[].class))
			return true;
		if (clazz.equals(int.class) || clazz.equals(int[].class))
			return true;
		if (clazz.equals(Long.class) || clazz.equals(Long[].class))
			return true;
		if (clazz.equals(long.class) || clazz.equals(long[].class))
			return true;
		if (clazz.equals(Double.class) || clazz.equals(Double[].class))
			return true;
		if (clazz.equals(double.class) || clazz.equals(double[].class))
			return true;
		if (clazz.equals(Float.class) || clazz.equals(Float[].class))
			return true;
		if (clazz.equals(float.class) || clazz.equals(float[].class))
			return true;
		if (clazz.equals(Byte.class) || clazz.equals(Byte[].class))
			return true;
		if (clazz.equals(byte.class) || clazz.equals(byte[].class))
			return true;
		if (clazz.equals(Character.class) || clazz.equals(Character[].class))
			return true;
		if (clazz.equals(char.class) || clazz.equals(char[].class))
			return true;
		if (clazz.equals(Boolean.class) || clazz.equals(Boolean[].class))
			return true;
		if (clazz.equals(boolean.class) || clazz.equals(boolean[].class))
			return true;
		// Both the SQL and util date classes count, which covers "Date" since getJavaClassInner
		// maps it to java.sql.Date.
		if (clazz.equals(Date.class) || clazz.equals(java.util.Date.class) || clazz.equals(Date[].class) || clazz.equals(java.util.Date[].class))
			return true;
		if (clazz.equals(Time.class) || clazz.equals(Time[].class))
			return true;
		if (clazz.equals(Map.class) || clazz.equals(Map[].class))
			return true;
		return false;
	}

	/**
	 * Works on the raw string without loading classes, so it accepts JVM descriptors as well as
	 * source-style names.
	 */
	public static boolean isJavaSimpleDataTypeByString(String type) {

		// All brackets are removed first, so "String[][]" becomes "String" and
		// "[Ljava.lang.Integer;" becomes "Ljava.lang.Integer;".
		String tmp = StringUtils.replace(StringUtils.replace(type, "[", ""), "]","");
		// A leading "L" is taken as the descriptor prefix and stripped with every ";", so the
		// example becomes "java.lang.Integer"; a name like "Long" also loses its "L" and becomes
		// "ong".
		if (tmp.startsWith("L")) {
			tmp = StringUtils.substring(tmp, 1, tmp.length());
			tmp = StringUtils.replace(tmp, ";", "");
		}
		type = tmp;

		// Each test asks whether the stripped type occurs inside a known name rather than equals
		// it, which is how "ong" still matches "Long" and a primitive descriptor such as "[I"
		// matches through "Integer".
		if ("String".indexOf(type) >= 0 || "java.lang.String".indexOf(type) >= 0)
			return true;

		if ("Short".indexOf(type) >= 0 || "java.lang.Short".indexOf(type) >= 0)
			return true;

		if ("short".indexOf(type) >= 0)
			return true;

		if ("Integer".indexOf(type) >= 0 || "java.lang.Integer".indexOf(type) >= 0)
			return true;

		if ("int".indexOf(type) >= 0)
			return true;

		if ("Long".indexOf(type) >= 0 || "java.lang.Long".indexOf(type) >= 0)
			return true;

		if ("long".indexOf(type) >= 0)
			return true;

		if ("Double".indexOf(type) >= 0 || "java.lang.Double".indexOf(type) >= 0)
			return true;

		if ("double".indexOf(type) >= 0)
			return true;

		if ("Float".indexOf(type) >= 0 || "java.lang.Float".indexOf(type) >= 0)
			return true;

		if ("float".indexOf(type) >= 0)
			return true;

		if ("Byte".indexOf(type) >= 0 || "java.lang.Byte".indexOf(type) >= 0)
			return true;

		if ("byte".indexOf(type) >= 0)
			return true;
		if ("Character".indexOf(type) >= 0 || "java.lang.Character".indexOf(type) >= 0)
			return true;

		if ("char".indexOf(type) >= 0)
			return true;

		if ("Boolean".indexOf(type) >= 0 || "java.lang.Boolean".indexOf(type) >= 0)
			return true;

		if ("boolean".indexOf(type) >= 0)
			return true;
		if ("java.sql.Date".indexOf(type) >= 0 || "java.util.Date".indexOf(type) >= 0)
			return true;
		if ("java.sql.Time".indexOf(type) >= 0)
			return true;

		if ("java.util.Map".indexOf(type) >= 0)
			return true;
		return false;
	}

	/**
	 * A blank value or blank type description yields null before any class is resolved.
	 */
	public static Object csfConvertUtils(String value, String clazz) throws Exception {
		if (StringUtils.isBlank(value) || StringUtils.isBlank(clazz))
			return null;
		// Resolving the description can throw a RuntimeException for an unknown name, which
		// propagates to the caller.
		Class tmpClazz = CsfDataTypeUtils.getJavaClass(clazz);
		if (tmpClazz.equals(String.class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(String[].class)) {
			// String arrays are split by hand: brackets are removed and the rest split on commas,
			// so "[a,b]" becomes {"a","b"}; commons-lang split treats adjacent commas as one
			// separator and yields no empty elements.
			String tmpVal = StringUtils.replace(StringUtils.replace(value, "[", ""), "]", "");
			String[] tmpArray = StringUtils.split(tmpVal, ",");
			return ConvertUtils.convert(tmpArray, tmpClazz);
		} else if (tmpClazz.equals(Short.class) || tmpClazz.equals(Short[].class)) {
			// All remaining recognised types, scalar or array, are converted by ConvertUtils from
			// the original string using the resolved class.
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(short.class) || tmpClazz.equals(short[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(Integer.class) || tmpClazz.equals(Integer[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(int.class) || tmpClazz.equals(int[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(Long.class) || tmpClazz.equals(Long[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(long.class) || tmpClazz.equals(long[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(Double.class) || tmpClazz.equals(Double[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(double.class) || tmpClazz.equals(double[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(Float.class) || tmpClazz.equals(Float[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(float.class) || tmpClazz.equals(float[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(Byte.class) || tmpClazz.equals(Byte[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(byte.class) || tmpClazz.equals(byte[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(Character.class) || tmpClazz.equals(Character[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(char.class) || tmpClazz.equals(char[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(Boolean.class) || tmpClazz.equals(Boolean[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(boolean.class) || tmpClazz.equals(boolean[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(Date.class) || tmpClazz.equals(java.util.Date.class) ||tmpClazz.equals(Date[].class) || tmpClazz.equals(java.util.Date[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(Time.class) || tmpClazz.equals(Time[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else if (tmpClazz.equals(Map.class) || tmpClazz.equals(Map[].class)) {
			return ConvertUtils.convert(value, tmpClazz);
		} else {
			// For any other class the input string is returned as is, with no conversion
			// attempted.
			return value;
		}

	}

	/**
	 * Converts an object already in memory, unlike csfConvertUtils which starts from text; type
	 * names are matched ignoring case.
	 */
	public static Object transfer(Object value,String type){
	    if( value == null )
	        return null;

		// A blank string stays as it is only for the short "String" type; for every other type,
		// including "java.lang.String", it becomes null.
		if(value instanceof String && value.toString().trim().equals("")){
			if(DATATYPE_STRING.equalsIgnoreCase(type))
				return value;
			return null;
		}
		// A null type reaches this comparison only with a non-blank value and then throws
		// NullPointerException.
		if(type.equalsIgnoreCase(DATATYPE_SHORT)||
				type.equalsIgnoreCase(DATATYPE_short)||
				type.equalsIgnoreCase(DATATYPE_SHORT_LONG)){
			if(value instanceof Short){
				return value;
			}
			// Parsing through BigDecimal accepts decimals and truncates them, and out-of-range
			// values wrap: "12.7" gives 12, and 40000 gives -25536.
			return new Short(new java.math.BigDecimal(value.toString()).shortValue());
		}else if(type.equalsIgnoreCase(DATATYPE_INTEGER)||
				type.equalsIgnoreCase(DATATYPE_int)||
				type.equalsIgnoreCase(DATATYPE_INTEGER_LONG)){
			if(value instanceof Integer){
				return value;
			}else{
				return new Integer(new java.math.BigDecimal(value.toString()).intValue());
			}
		}else if(type.equalsIgnoreCase(DATATYPE_CHAR)||
				type.equalsIgnoreCase(DATATYPE_char)||
				type.equalsIgnoreCase(DATATYPE_CHAR_LONG)){
			if(value instanceof Character){
				return value;
			}else{
				// Only the first character of the value's text is kept, so "abc" becomes 'a'.
				return new Character(value.toString().charAt(0));
			}
		}else if(type.equalsIgnoreCase(DATATYPE_LONG)||
				type.equalsIgnoreCase(DATATYPE_long)||
				type.equalsIgnoreCase(DATATYPE_LONG_LONG)){
			if(value instanceof Long){
				return value;
			}
			return new Long(new java.math.BigDecimal(value.toString()).longValue());
		}else if(type.equalsIgnoreCase(DATATYPE_STRING)||
				type.equalsIgnoreCase(DATATYPE_STRING_LONG) ){
			if(value instanceof String){
				return value;
			}
			return value.toString();
		}else if(type.equalsIgnoreCase(DATATYPE_DATE)||
				type.equalsIgnoreCase(DATATYPE_DATE_SQL_LONG)){
			if(value instanceof Date){
				return value;
			}
			// Any other java.util.Date, a Timestamp among them, misses the check above and is
			// converted here.
			if(value instanceof java.util.Date){
				// The millisecond value is kept, so any time-of-day part of the source survives
				// inside the java.sql.Date.
				return new Date(((java.util.Date)value).getTime());
			}
			Exception ex = null;
			try{
				String tmpstr = value.toString();
				// Slashes become dashes so that slash-separated dates parse with the same dash
				// pattern.
				tmpstr  = tmpstr.replace( '/' , '-' );
				SimpleDateFormat DATA_FORMAT_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd" );
				// DateFormat.parse reads from the start and ignores trailing text, so a value that
				// also carries a time part still yields its date.
				return new Date(DATA_FORMAT_yyyyMMdd.parse(tmpstr).getTime());
			}catch(Exception e){
				ex = e;
			}
			// Runtime failures are rethrown unchanged; checked ones such as ParseException are
			// wrapped with the value and the word "Date".
			if(ex instanceof RuntimeException){
				throw (RuntimeException)ex;
			}
			throw new RuntimeException(value.toString()+" Date",ex);
		}else if(type.equalsIgnoreCase(DATATYPE_TIME)||
				type.equalsIgnoreCase(DATATYPE_TIME_LONG)){
			if(value instanceof Time){
				return value;
			}
			if(value instanceof java.util.Date){
				return new Time(((java.util.Date)value).getTime());
			}
			try{
				SimpleDateFormat DATA_FORMAT_HHmmss = new SimpleDateFormat("HH:mm:ss" );
				// Only the time of day is parsed, so the resulting Time carries the default date
				// of the formatter.
				return new Time(DATA_FORMAT_HHmmss.parse(value.toString()).getTime());
			}catch(Exception e){
				throw new RuntimeException(value.toString()+" Time",e);
			}
		}else if(type.equalsIgnoreCase(DATATYPE_DATETIME)){
			if(value instanceof Timestamp){
				return value;
			}
			if(value instanceof java.util.Date){
				return new Timestamp(((java.util.Date)value).getTime());
			}
			try{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmpstr = value.toString();
				// Text of ten characters or fewer after trimming is treated as date-only and gets
				// " 00:00:00" appended, so it parses as midnight.
				if(tmpstr.trim().length()<=10){
					tmpstr+=" 00:00:00";
				}
				return new Timestamp(format.parse(tmpstr).getTime());
			}catch(Exception e){
				throw new RuntimeException(value.toString()+" DateTime",e);
			}
		}else if(type.equalsIgnoreCase(DATATYPE_DOUBLE)||
				type.equalsIgnoreCase(DATATYPE_double)||
				type.equalsIgnoreCase(DATATYPE_DOUBLE_LONG)){
			if(value instanceof Double){
				return value;
			}else{
				// Going through BigDecimal means any numeric text is accepted, and non-numeric
				// text throws NumberFormatException.
				return new Double(new java.math.BigDecimal(value.toString()).doubleValue());
			}
		}else if(type.equalsIgnoreCase(DATATYPE_FLOAT)||
				type.equalsIgnoreCase(DATATYPE_float)||
				type.equalsIgnoreCase(DATATYPE_FLOAT_LONG)){
			if(value instanceof Float){
				return value;
			}else{
				return new Float(new java.math.BigDecimal(value.toString()).floatValue());
			}
		}else if(type.equalsIgnoreCase(DATATYPE_BYTE)||
				type.equalsIgnoreCase(DATATYPE_byte)||
				type.equalsIgnoreCase(DATATYPE_BYTE_LONG)){
			if(value instanceof Byte){
				return value;
			}else{
				// Values outside the byte range wrap, so 200 becomes -56.
				return new Byte(new java.math.BigDecimal(value.toString()).byteValue());
			}
		}else if(type.equalsIgnoreCase(DATATYPE_BOOLEAN)||
				type.equalsIgnoreCase(DATATYPE_boolean)||
				type.equalsIgnoreCase(DATATYPE_BOOLEAN_LONG)){
			if(value instanceof Boolean){
				return value;
			}else if(value instanceof Number){
				// Any positive number means true; zero and negative numbers mean false.
				if(((Number)value).doubleValue() > 0d)
					return new Boolean(true);
				else
					return new Boolean(false);
			}else if(value instanceof String){
				// Only "true" or "y", ignoring case, give true; every other string gives false
				// rather than an error.
				if(((String)value).equalsIgnoreCase("true") || ((String)value).equalsIgnoreCase("y"))
					return new Boolean(true);
				else
					return new Boolean(false);
			}else{
				// Values that are neither Boolean, Number nor String cannot be mapped and are
				// rejected.
				throw new RuntimeException(value.toString() + " Boolean");
			}
		}
		// Type names not listed above, such as "java.util.Date" or "Map", leave the value
		// unchanged.
		return value;
	}
}
