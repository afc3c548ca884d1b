/*
 * Turns a parameter's text form into an instance of its declared Class. judgeParamType picks a
 * branch by case-insensitive class name. Numbers get defaults on blank text. Comma-separated text
 * fills primitive or String arrays through getDataFromArray. JSON arrays and objects become List,
 * Set or Map through getDataFromArraytoCollections and toHashMap, and any other class is parsed
 * with fastjson. For List parameters, getActualClass reads the element type from the invoked
 * method's generic parameter types, matched to paramKey through invokeInfo.inParamMetaDatas. The
 * last helpers reshape identifier strings.
 */
package com.ai.aif.csf.executor.request.utils;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParamJudgeUtils {

	/**
		* 按照实际参数类型将对应的参数变换成对应的类型，包括支持集合List、Map、Set
		*/
	public static Object judgeParamType(String text, Class clazz,
			InvokerDiscoverApi.ServiceInvokeInfo invokeInfo, String paramKey) throws Exception {
	
		// Names are compared case-insensitively, so boxed and primitive forms share a branch.
		// Blank text gives -1L here, while the other numeric types default to zero.
		if (clazz.getName().equalsIgnoreCase("java.lang.Long")
				|| clazz.getName().equalsIgnoreCase("long")) {
			if (StringUtils.isNotBlank(text)) {
				// Non-numeric text makes the parse throw a NumberFormatException, which propagates
				// to the caller.
				return Long.parseLong(text);
			} else {
				return -1L;
			}
	
		}
	
		else if (clazz.getName().equalsIgnoreCase("java.lang.Integer")
				|| clazz.getName().equalsIgnoreCase("int")) {
			if (StringUtils.isNotBlank(text)) {
				return Integer.parseInt(text);
			} else {
				return 0;
			}
		}

		else if (clazz.getName().equalsIgnoreCase("java.lang.Double")
			|| clazz.getName().equalsIgnoreCase("double")) {
			if (StringUtils.isNotBlank(text)) {
				return Double.parseDouble(text);
			} else {
				return 0d;
			}
		}
	
		else if (clazz.getName().equalsIgnoreCase("java.lang.Float")
			|| clazz.getName().equalsIgnoreCase("float")) {
			if (StringUtils.isNotBlank(text)) {
				return Float.parseFloat(text);
			} else {
				return 0.0f;
			}
		}

		else if (clazz.getName().equalsIgnoreCase("java.lang.String")
			|| clazz.getName().equalsIgnoreCase("String")) {
			// Blank text becomes null rather than an empty string.
			if (StringUtils.isNotBlank(text)) {
				return text;
			} else {
				return null;
			}
		}

		else if (clazz.getName().equalsIgnoreCase("java.util.Map")
				|| clazz.getName().equalsIgnoreCase("java.util.HashMap")
				|| clazz.getName().equalsIgnoreCase("map")) {

			// Map text must be a JSON object; toHashMap copies its top-level keys.
			if (StringUtils.isNotBlank(text)) {
				Map maps = new HashMap<Object, Object>();
				maps = (Map) getDataFromArraytoCollections(text, maps);
		
				return maps;
			} else {
				return null;
			}
		}

		else if (clazz.getName().equalsIgnoreCase("java.util.Set")
				|| clazz.getName().equalsIgnoreCase("java.util.HashSet")
				|| clazz.getName().equalsIgnoreCase("set")) {
			if (StringUtils.isNotBlank(text)) {
				Set sets = new HashSet<Object>();

				// Set elements are the string form of each JSON array element, so "[1,\"a\"]"
				// gives the set {"1","a"}.
				return getDataFromArraytoCollections(text, sets);
			} else {
				return null;
			}
		}
	
		else if (clazz.isArray()) {
			// Only six component types are handled; any other array type falls through to the
			// final return null.
			if (clazz.getComponentType().getName().equals("long") && clazz.isArray()) {
				long[] temps = new long[] {};
				// The empty arrays serve only as type samples that select the matching branch in
				// getDataFromArray.
				return getDataFromArray(text, temps);
			} else if (clazz.getComponentType().getName().equals(
					"java.lang.String")
					&& clazz.isArray()) {
				String[] temps = new String[] {};
				return getDataFromArray(text, temps);
			} else if (clazz.getComponentType().getName().equals("double")
				&& clazz.isArray()) {
				double[] temps = new double[] {};
				return getDataFromArray(text, temps);
			} else if (clazz.getComponentType().getName().equals("float")
				&& clazz.isArray()) {
				float[] temps = new float[] {};
				return getDataFromArray(text, temps);
			} else if (clazz.getComponentType().getName().equals("int")
				&& clazz.isArray()) {
				int[] temps = new int[] {};
				return getDataFromArray(text, temps);
			} else if (clazz.getComponentType().getName().equals("short")
				&& clazz.isArray()) {
				short[] temps = new short[] {};
				return getDataFromArray(text, temps);
			}
	
		}

		else if (clazz.getName().equalsIgnoreCase("java.util.List")
				|| clazz.getName().equalsIgnoreCase("java.util.ArrayList")
				|| clazz.getName().equalsIgnoreCase("list")) {
			List lists = new ArrayList<Object>();
			List result = new ArrayList<Object>();
			// Blank text gives null, as in the Map and Set branches.
			if (StringUtils.isBlank(text)) {
				return null;
			}

			// The element class comes from the generic type of the parameter that paramKey names.
			Class<?> actualClazz = getActualClass(invokeInfo, paramKey);

			// Each element is the string form of a JSON array entry, so "[{\"a\":1}]" yields the
			// text {"a":1}, which is then parsed into actualClazz below.
			lists = (List) getDataFromArraytoCollections(text, lists);
			
			for (int i = 0; i < lists.size(); i++){
				Object bean = JSON.parseObject((String) lists.get(i), actualClazz);
		
				result.add(bean);
			}
	
			return result;
	
		}

		else if (clazz.getName().equalsIgnoreCase("java.util.Map")
			|| clazz.getName().equalsIgnoreCase("java.util.HashMap")
			|| clazz.getName().equalsIgnoreCase("Map")) {
			Map maps = new HashMap<Object, Object>();
	
			getActualClass(invokeInfo, paramKey);
	
			return getDataFromArraytoCollections(text, maps);

		}

		else if (clazz.getName().equalsIgnoreCase("java.util.Set")
			|| clazz.getName().equalsIgnoreCase("java.util.HashSet")
			|| clazz.getName().equalsIgnoreCase("Set")) {
			
			Set sets = new HashSet<Object>();

			getActualClass(invokeInfo, paramKey);

			return getDataFromArraytoCollections(text, sets);
		}

		else {
			// Any other class is parsed with fastjson, so the text must be JSON for that class.
			return JSON.parseObject(text, clazz);
		}

		// Only the array branch can reach this line, when its component type is not one of the six
		// handled.
		return null;
	}

	/**
	* 获取实参的Class
	*/
	private static Class<?> getActualClass(InvokerDiscoverApi.ServiceInvokeInfo invokeInfo, String paramKey)
			throws Exception {
		// The generic parameter types are returned in declaration order, and inParamMetaDatas must
		// line up with them index by index.
		Type type[] = invokeInfo.method.getGenericParameterTypes();
		String classStr = "";
		// The first type argument of the parameter whose metadata key is paramKey is kept.
		for (int i = 0; i < type.length; i++) {
			if (type[i] instanceof ParameterizedType && paramKey.equals(invokeInfo.inParamMetaDatas[i].paramKey)) {
				Type[] actualType = ((ParameterizedType) type[i])
						.getActualTypeArguments();
				// For a List<Foo> parameter, the type argument's toString is "class Foo", and the
				// "class " prefix is stripped before loading. A later match overwrites an earlier
				// one.
				classStr = actualType[0].toString();
			}
		}
		// If no parameter matches paramKey, classStr stays "" and an empty name is passed to
		// loadClassWithExceptionInfo.
		return ClassTools
				.loadClassWithExceptionInfo(StringUtils.substringAfter(
						classStr, "class "),
						CsfError.LOAD_SERVICE_INPARAMS_CLASS_ERROR);
	}
	
	/**
	* 获取数组类型的实参
	*/
	public static Object getDataFromArray(String text, Object sample) {
		// Pieces are not trimmed, so "1, 2" fails for numeric arrays. Empty text gives one empty
		// piece, and text must not be null.
		String[] temp = text.split(",");
	

		if (sample instanceof long[]) {
			long[] arr = new long[temp.length];
			for (int i = 0; i < temp.length; i++) {
				arr[i] = Long.parseLong(temp[i]);
			}
			return arr;
		} else if (sample instanceof double[]) {
			double[] arr = new double[temp.length];
			for (int i = 0; i < temp.length; i++) {
				arr[i] = Double.parseDouble(temp[i]);
			}
			return arr;
		} else if (sample instanceof float[]) {
			float[] arr = new float[temp.length];
			for (int i = 0; i < temp.length; i++) {
				arr[i] = Float.parseFloat(temp[i]);
			}
			return arr;
		} else if (sample instanceof short[]) {
			short[] arr = new short[temp.length];
			for (int i = 0; i < temp.length; i++) {
				arr[i] = Short.parseShort(temp[i]);
			}
			return arr;
		} else if (sample instanceof int[]) {
			int[] arr = new int[temp.length];
			for (int i = 0; i < temp.length; i++) {
				arr[i] = Integer.parseInt(temp[i]);
			}
			return arr;
		} else if (sample instanceof String[]) {
			String[] arr = new String[temp.length];
			for (int i = 0; i < temp.length; i++) {
				arr[i] = temp[i];
			}
			return arr;
		}
		// A sample of any other type gives null.
		return null;
	}

	/**
	* 获取集合类型的实参
	*
	* @param text
	* @param container
	* @return
	*/
	public static Object getDataFromArraytoCollections(String text,
			Object container) {

		if (container instanceof List) {
			// For List and Set, text must be a JSON array. Each element is stored with getString,
			// so nested objects are kept as their JSON text.
			JSONArray array = JSONArray.parseArray(text);
			
			List lists = new ArrayList<Object>();
			
			for (int i = 0; i < array.size(); i++) {
				lists.add(array.getString(i));
			}
		
			return lists;
		} else if (container instanceof Map) {
			// The container only selects the branch; the Map path builds a new map from text.
			return toHashMap(text);
		} else if (container instanceof Set) {
			JSONArray array = JSONArray.parseArray(text);
			Set sets = new HashSet<Object>();
			for (int i = 0; i < array.size(); i++) {
				sets.add(array.getString(i));
			}
			return sets;
		}

		return null;
	}

	/**
	* 自定义 json 转 map 方法
	*
	* @param jsonStr
	* @return
	*/
	public static Map<String, Object> toHashMap(String jsonStr) {
		// Only top-level keys are copied; nested values stay as the objects fastjson parsed.
		Map<String, Object> data = new HashMap<String, Object>();
		JSONObject json = JSONObject.parseObject(jsonStr);
		System.out.println("toHashMap----->" + json);
		for (Iterator it = json.keySet().iterator(); it.hasNext();) {
			String key = String.valueOf(it.next());
			Object value = json.get(key);
			if (value != null && value.toString().startsWith("[")) {
		
			}
			data.put(key, value);
		}
		return data;
	}

	/**
	* 将以_分隔的字符串转换成首字母大写的字符串
	*
	* @param text
	* @return
	*/
	public static String underlineToCamel(String text) {
		StringBuilder sb = new StringBuilder();
		
		// "user_name" becomes "UserName". Consecutive underscores produce an empty piece, which
		// makes firstUppcase throw.
		if (text.contains("_")) {
			String[] strs = text.split("_");
			for (int i = 0; i < strs.length; i++) {
				sb.append(firstUppcase(strs[i]));
			}
			System.out.println("结果是:" + sb.toString());
			return sb.toString();
		} else {
			return firstUppcase(text);
		}
		
	}

	/**
	* 直接将字符串首字母大写
	*
	* @param text
	* @return
	*/
	public static String firstUppcase(String text) {
		int len = text.length();
		// Text must be non-empty: for "", substring(0, 1) throws StringIndexOutOfBoundsException.
		String temp1 = text.substring(0, 1);
		return temp1.toUpperCase() + text.substring(1, len);
	}

	/**
	* 去掉首字符并将"Value"及其后内容替换为"Bean"
	*
	* @param value
	* @return
	*/
	public static String valueToBean(String value) {
		// "xUserValue1" drops its first character and is cut at "Value", giving "User" + "Bean" =
		// "UserBean". Without "Value", begin is -1 and substring throws.
		String temp = value.substring(1);
		int begin = temp.indexOf("Value");
		String temp2 = temp.substring(0, begin);

		String result = temp2 + "Bean";
		System.out.println("结果是:" + result);
		return result;
	}
	
}
