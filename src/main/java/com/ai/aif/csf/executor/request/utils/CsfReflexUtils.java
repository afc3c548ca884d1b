/*
 * Converts between JSON text and Java values for reflective service calls. paramsTransFromJson
 * walks the parameter metadata in order and appends converted values to the caller's list. Simple
 * types go through CsfDataTypeUtils, dotted non-java class names go through fastjson, and
 * Timestamps go through transString2DateTime. transResultToJsonObject goes the other way: it
 * resolves the return type name to a Class and always routes to wrapperUnRtnVo, because isRtnVo
 * returns false. Timestamps are parsed and formatted with the pattern "yyyy-MM-dd HH:mm:ss".
 */
package com.ai.aif.csf.executor.request.utils;

import com.ai.aif.csf.common.utils.JSONHelper;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 与反射相关的公共类. 主要是数据类型之间的转换
 **/
public class CsfReflexUtils {

    /**
     * Logger
     */
    private static final transient Logger log = Logger.getLogger(CsfReflexUtils.class);

	/**
	 * 按服务输入参数描述PARAMS_INFO(key值及对应的数据类型)将Json格式传入参数对应的实例列表
	 *
	 * @param json
     * @param paramsInfo
     * @param inParamInstances
     * @exception Exception
	 */
	public static List<Object> paramsTransFromJson(String json, InvokerDiscoverApi.ParamMetaData[] paramsInfo, List<Object> inParamInstances)
			throws Exception {
        // Every exception raised here, including the deliberate ones for missing basic-type
        // values, is logged and rethrown wrapped in a new Exception.
        try {
			// Null or empty paramsInfo, or blank json, leaves the list untouched and returns it as
			// given.
			if (paramsInfo != null && paramsInfo.length > 0 && StringUtils.isNotBlank(json)) {
				JSONObject jsonData = JSONObject.parseObject(json);

				for(int i = 0; i < paramsInfo.length; i++) {
					InvokerDiscoverApi.ParamMetaData temp = paramsInfo[i];
					String key = temp.paramKey;
					// A parameter whose type fits none of the branches below adds no entry to the
					// list.
					String type = temp.paramClass.getName();

					if (jsonData.containsKey(key.trim())) {
                        if (CsfDataTypeUtils.isJavaSimpleDataTypeByString(type.trim())) {
							// A JSON null value is taken as blank.
							String val = jsonData.getString(key.trim());
							if (StringUtils.isNotBlank(val)) {

								Class tmpClazz = CsfDataTypeUtils.getJavaClass(type);
								if (tmpClazz.equals(String.class)
										|| tmpClazz.equals(String[].class)) {
									inParamInstances.add(CsfDataTypeUtils.csfConvertUtils(val, type));
								} else {
							    // For non-String simple types, brackets are stripped first, so the
							    // JSON text "[1,2]" reaches csfConvertUtils as "1,2".
							    String tmpVal = StringUtils.replace(
										StringUtils.replace(val, "[", ""),
										"]", "");
								Object converted = CsfDataTypeUtils.csfConvertUtils(tmpVal, type);
								System.out.println(converted.getClass().getName());
								inParamInstances.add(converted);
								}
							} else {
							    // A blank value for a type that isJavaBasicDataType accepts
							    // throws; any other simple type gets a null entry.
							    if (CsfDataTypeUtils.isJavaBasicDataType(type.trim())) {
							        throw new Exception("参数转换异常");
							    } else {
							        inParamInstances.add(null);
							    }
							}
						} else if (type.indexOf("java") < 0 && type.indexOf(".") >= 0) {
							// 考虑1：VO对象；
							// 考虑2：VO[]数组；
							// 考虑3：List<VO>集合对象
							Class clazz = CsfDataTypeUtils.getJavaClass(type);
							// A JSON object becomes one instance of clazz, a JSON array becomes
							// a List of clazz and a JSON null becomes null; any other JSON value
							// adds no entry for this parameter.
							if (jsonData.get(key.trim()) == null) {
								inParamInstances.add(null);
							} else if (jsonData.get(key.trim()) instanceof JSONObject) {
								// The nested object is re-serialized to text and then parsed into
								// an instance of clazz.
								String val = ((JSONObject)jsonData.get(key.trim())).toJSONString();

								inParamInstances.add(JSONObject.parseObject(val, clazz));
							} else if (jsonData.get(key.trim()) instanceof JSONArray) {
								String val = jsonData.get(key.trim()).toString();
								inParamInstances.add(JSONArray.parseArray(val, clazz));
							}
					    } else if ("java.sql.Timestamp".equals(type)) {
							//此时说明是有内容的
						    String val = jsonData.getString(key.trim());

						    // A blank or null timestamp becomes a null entry rather than a parse
						    // error.
						    Object timeStamp = StringUtils.isBlank(val) ? null : transString2DateTime(val);
						    inParamInstances.add(timeStamp);
					    }
					} else {//此时说明json中没有此对象
					    // A missing key follows the same rule as a blank simple value: basic types
					    // throw, other simple types and VO types add null.
					    if (CsfDataTypeUtils.isJavaSimpleDataTypeByString(type.trim())) {
						    if (CsfDataTypeUtils.isJavaBasicDataType(type.trim())) {
						        throw new Exception("参数转换异常");
						    } else {
						        inParamInstances.add(null);
						    }
						} else if (type.indexOf("java") < 0 && type.indexOf(".") >= 0) {
						//此时是VO对象，这种情况下当作null处理,集合也是会被当做null处理
							
							inParamInstances.add(null);
							
					    }
					}
				}// END OF FOR
			}
		} catch (Exception ex) {
			log.error("please check the service input params", ex);
			throw new Exception(ex);
		}
		// Returns the same list object that was passed in, now with the appended entries.
		return inParamInstances;
	}

	/**
	 * 将2014-01-04 11:50:10这样的日期转换成TimeStamp
	 *
	 * @param timeString
	 * @return
	 */
	public static Timestamp transString2DateTime(String timeString) throws Exception {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Text of 10 characters or fewer is treated as a date alone, so "2014-01-04" becomes
		// "2014-01-04 00:00:00" before parsing.
		if (timeString.trim().length() <= 10) {
			timeString += " 00:00:00";
		}
		// Text that does not match the pattern makes parse throw a ParseException, which
		// propagates to the caller.
		Date date = df1.parse(timeString);

		return new Timestamp(date.getTime());
	}

	/**
	 * 将TimeStamp转换成字符串（包括时分秒）
	 *
	 * @param value
	 * @return
	 */
	public static String transferDatetime2String(Object value) {
		//此时说明明确是返回TimeStamp或Date，则反回不带有毫秒的日期串
		if (value == null) {
			return "";
		}
		String result = "";
		// Timestamp is a subclass of Date, so it is rewrapped here too; any other type leaves
		// result as "".
		if (value instanceof java.util.Date) {
			java.util.Date temp2 = (java.util.Date)value;
			value = new java.sql.Timestamp(temp2.getTime());
		}
		if (value instanceof java.sql.Timestamp) {
			java.sql.Timestamp temp = (java.sql.Timestamp)(value);
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The pattern has no milliseconds, so they are dropped from the output.
			result = df1.format(temp);
		} 
			
		return result;
	}

	/**
	 * 将反射执行返回的结果转换成JsonObject类型
	 *
	 * @param value
	 * @param returnType
	 * @return
	 * @throws Exception
	 */
	public static Object transResultToJsonObject(Object value, String returnType) throws Exception {
		Object retJson = null;

		Class resType = CsfDataTypeUtils.getJavaClass(returnType.trim());
		// is_result_array is only read by wrapperRtnVo.
		boolean is_result_array = resType.isArray();

		// Since isRtnVo returns false, wrapperRtnVo is never reached from here.
		if (!isRtnVo(resType)) {
			retJson = wrapperUnRtnVo(resType, value, is_result_array);
		} else {
			retJson = wrapperRtnVo(resType, value, is_result_array);
		}

		return retJson;
	}

	/**
	 * 判断是否是ReturnVo对象（当前始终返回false）
	 *
	 * @param resType
	 * @return
	 */
	public static boolean isRtnVo(Class resType) {
		return false;
	}

	/**
	 * 处理非ReturnVo类型的反射调用返回
	 *
	 * @param resType
	 * @param value
	 * @param is_result_array
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Object wrapperUnRtnVo(Class resType, Object value, boolean is_result_array) throws Exception {

		// Simple types are tested first, so a simple-type match never reaches the JSON or
		// Timestamp branches.
		if (CsfDataTypeUtils.isJavaSimpleDataTypeByClassName(resType.getName())) {
			return CsfDataTypeUtils.transfer(value, resType.getName());
		} else if ("com.alibaba.fastjson.JSONObject".equalsIgnoreCase(resType.getName())) {
			// fastjson return types are serialized to JSON strings rather than returned as
			// objects.
			return JSONObject.toJSONString(value);
		} else if ("com.alibaba.fastjson.JSONArray".equalsIgnoreCase(resType.getName())) {
			return JSONArray.toJSONString(value);
		} else if ("void".equalsIgnoreCase(resType.getName())) {
			// For void the value is ignored and an empty string is returned.
			return "";
		} else if ("java.sql.Timestamp".equals(resType.getName())){
			return transferDatetime2String(value);
		} else {
			// 这里处理vo对象
			return JSON.toJSON(value);
		}

	}

	/**
	 * 处理ReturnVo类型的反射调用返回
	 * @param resType
	 * @param value
	 * @param is_result_array
	 * @return Json
	 */
	public static Object wrapperRtnVo(Class resType, Object value, boolean is_result_array) throws Exception {
        // A null value returns this empty JSONObject.
        JSONObject retJson = new JSONObject();
        if (value != null) {
            if (CsfDataTypeUtils.isJavaSimpleDataTypeByClassName(resType.getName())) {
                // 简单类型直接返回
                return value;
            } else {
                if (is_result_array) {// 处理数组对象
                    List tempList = new ArrayList();
                    

                    // Array.getLength and Array.get also accept primitive arrays, boxing each
                    // element so it can be collected into the list.
                    for (int i = 0; i < Array.getLength(value); i++) {
                        Object tmpV = Array.get(value, i);
                        tempList.add(tmpV);
                    }

                    return JSONHelper.voBeansToJson(tempList
                        .toArray(new Object[0]));
                } else {
                    return JSONHelper.voBeanToJson(value, resType);
                }
            }
        }
		return retJson;
	}
}
