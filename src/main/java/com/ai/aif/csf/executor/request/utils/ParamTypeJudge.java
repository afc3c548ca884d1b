/*
 * Converts a text value into an object of a requested parameter class. judgeParamType picks a
 * branch by class name. Numbers and strings are parsed directly. Comma lists become lists, sets,
 * or primitive and String arrays through getDataFromArray and getDataFromArraytoCollections. Maps
 * and beans are read as JSON object text. For a bean it creates an instance, turns each JSON key
 * into a setter name with underlineToCamel, and converts each value by calling judgeParamType
 * again with that setter's parameter type, so a nested bean arrives as nested JSON text.
 */
package com.ai.aif.csf.executor.request.utils;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ParamTypeJudge {
	/**
	 * Branches compare Class.getName, so a wrapper and its primitive share one branch. Blank text
	 * gives a per-type default instead of throwing, while non-blank text that does not parse
	 * raises NumberFormatException to the caller.
	 */
	public static Object judgeParamType(String str_value, Class paramType) throws Exception {

		if (paramType.getName().equalsIgnoreCase("java.lang.Long")||paramType.getName().equalsIgnoreCase("long")) {
			if (StringUtils.isNotBlank(str_value)){
				// A blank value gives -1 here, while the int, double and float branches below give
				// 0.
				return Long.parseLong(str_value);
			}else{
				//返回初始化值
				return new Long(-1);
			}
		}else if(paramType.getName().equalsIgnoreCase("java.lang.Integer")||paramType.getName().equalsIgnoreCase("int")){
			if (StringUtils.isNotBlank(str_value)){
				return Integer.parseInt(str_value);
			}else{
				//返回初始化值
				return new Integer(0);
			}		
		}else if(paramType.getName().equalsIgnoreCase("java.lang.Double")||paramType.getName().equalsIgnoreCase("double")){
			if (StringUtils.isNotBlank(str_value)){
				return Double.parseDouble(str_value);
			}else{
				//返回初始化值
				return new Double(0);
			}			
		}else if(paramType.getName().equalsIgnoreCase("java.lang.Float")||paramType.getName().equalsIgnoreCase("float")){
			if (StringUtils.isNotBlank(str_value)){
				return Float.parseFloat(str_value);
			}else{
				//返回初始化值
				return new Float(0.0);
			}			
		}else if(paramType.getName().equalsIgnoreCase("java.lang.String")||paramType.getName().equalsIgnoreCase("String")){
			if (StringUtils.isNotBlank(str_value)){
				return str_value;
			}else{
				//返回初始化值
				return null;
			}			
		}else if(paramType.getName().equalsIgnoreCase("java.util.Map")|| paramType.getName().equalsIgnoreCase("java.util.HashMap")||paramType.getName().equalsIgnoreCase("map")){
			// Map text is not split on commas: getDataFromArraytoCollections hands the whole
			// string to toHashMap, so it must be JSON object text, e.g. {"a":1,"b":"x"} gives a
			// map with keys a and b.
			if (StringUtils.isNotBlank(str_value)){
				Map<String,Object> hashMap = new HashMap<String,Object>(); 
				return getDataFromArraytoCollections(str_value,hashMap);
			}else{
				//返回初始化值
				return null;
			}	
		}else if(paramType.getName().equalsIgnoreCase("java.util.Set")|| paramType.getName().equalsIgnoreCase("java.util.HashSet")||paramType.getName().equalsIgnoreCase("set")){
			// Duplicates collapse and order is not kept, e.g. "a,b,a" gives a set holding a and b.
			if (StringUtils.isNotBlank(str_value)){
				Set<Object> hashset=new HashSet<Object>();
				return getDataFromArraytoCollections(str_value,hashset);
			}else{
				//返回初始化值
				return null;
			}	
		
		}else if(paramType.getName().equalsIgnoreCase("java.util.List")|| paramType.getName().equalsIgnoreCase("java.util.ArrayList")||paramType.getName().equalsIgnoreCase("list")){
			// Elements stay strings: "a,b,a" gives [a, b, a].
			if (StringUtils.isNotBlank(str_value)){
				List<Object> arrayList = new ArrayList<Object>();
				return getDataFromArraytoCollections(str_value,arrayList);
			}else{
				//返回初始化值
				return null;
			}	
		}else if(paramType.isArray()){
			//long类型初始化
			if(paramType.getComponentType().getName().equals("long")&&paramType.isArray()){
				// The empty array only tells getDataFromArray which element type to build.
				long[] longs=new long[0];
				return getDataFromArray(str_value,longs);
			//String类型初始化	
			}else if(paramType.getComponentType().getName().equals("java.lang.String")&&paramType.isArray()){
				String[] strings=new String[0];
				return getDataFromArray(str_value,strings);
			//double类型初始化
			}else if(paramType.getComponentType().getName().equals("double")&&paramType.isArray()){
				double[] doubles=new double[0];
				return getDataFromArray(str_value,doubles);
			//float类型初始化		
			}else if(paramType.getComponentType().getName().equals("float")&&paramType.isArray()){
				float[] floats=new float[0];
				return getDataFromArray(str_value,floats);
			//int类型初始化
			}else if(paramType.getComponentType().getName().equals("int")&&paramType.isArray()){
				int[] ints=new int[0];
				return getDataFromArray(str_value,ints);
			}else if(paramType.getComponentType().getName().equals("short")&&paramType.isArray()){
				short[] ints=new short[0];
				return getDataFromArray(str_value,ints);
			//list类型初始化	
			}else if(paramType.getName().equalsIgnoreCase("java.util.List") || paramType.getName().equalsIgnoreCase("java.util.ArrayList")||paramType.getName().equalsIgnoreCase("list")){
				List<Object> arrayList = new ArrayList<Object>();
				return getDataFromArraytoCollections(str_value,arrayList);
            //map类型初始化
			}else if(paramType.getName().equalsIgnoreCase("java.util.Map")|| paramType.getName().equalsIgnoreCase("java.util.HashMap")||paramType.getName().equalsIgnoreCase("Map")){
				Map<String,Object> hashMap = new HashMap<String,Object>(); 
				return getDataFromArraytoCollections(str_value,hashMap);
			//set类型初始化
			}else if(paramType.getName().equalsIgnoreCase("java.util.Set")||paramType.getName().equalsIgnoreCase("java.util.HashSet")||paramType.getName().equalsIgnoreCase("Set")){
				Set<Object> hashset=new HashSet<Object>();
				return getDataFromArraytoCollections(str_value,hashset);
			}else{
				return null;
			}
		}else if(paramType==Boolean.class||paramType==boolean.class||paramType==Short.class||paramType==short.class
				||paramType==Character.class||paramType==char.class||paramType==Byte.class||paramType==byte.class){
			// boolean, short, char and byte values, and their wrappers, are converted as transfer
			// converts them.
			return CsfDataTypeUtils.transfer(str_value, paramType.getName());
	//构造JavaBean类型
		}else{
			
			JSONObject obj= JSONObject.parseObject(str_value);
			// Blank text has no bean.
			if(obj==null){
				return null;
			}
		    Iterator<String> it=obj.keySet().iterator();
		    // newInstance needs an accessible no-argument constructor on the bean class.
		    Class beanClass=Class.forName(paramType.getName());
            Object bean=beanClass.newInstance();
            while(it.hasNext()){
            	String str=it.next().toString();
            	// underlineToCamel lowercases everything after the first letter of each part, so
            	// key user_name looks for setUserName but key userName looks for setUsername.
            	String methodName="set"+underlineToCamel(str);
            	// getDeclaredMethods lists only methods declared on the bean class itself, so
            	// inherited setters are not matched, and each declared method with the matching
            	// name is invoked.
            	Method[] method=beanClass.getDeclaredMethods();
            	for(int i=0;i<method.length;i++){
            		
            		if(method[i].getName().equals(methodName)){
            			// Null and blank values are skipped, so the bean keeps that field's
            			// constructor value.
            			if(obj.get(str)!=null && StringUtils.isNotBlank(obj.get(str).toString())){
                			Class<?>[] setterParamTypes = method[i].getParameterTypes();
                            Object funParam = null; 
                			for(int j=0;j<setterParamTypes.length;j++){
                    			// The value is converted from its toString form; a nested
                    			// JSONObject value yields its JSON text, which recurses into the
                    			// bean branch.
                    			funParam=judgeParamType(obj.get(str).toString(),setterParamTypes[j]);
                    		}
                			method[i].invoke(bean, funParam); 
                		}
            		}
            		
            	}
            }
            
            return bean;
			
		}
		
	}
    /*数组类型转化*/
    public static Object getDataFromArray(String str_value,Object obj){
    	// Empty inner pieces are kept, so "1,,2" into a long[] throws NumberFormatException, while
    	// trailing empty pieces are dropped, so "1,2," gives two elements.
    	String temp[]=str_value.split(",");
    	    // Only the runtime type of obj selects the branch and its contents are ignored, e.g.
    	    // "3,4" with a long[] gives {3, 4}.
    	    if(obj instanceof long[]){
    	    	long[] arr=new long[temp.length];
    	    	for(int i=0;i<temp.length;i++){
    	    		arr[i]=Long.parseLong(temp[i]);
    	    	}
    	    	return arr;
    	    }else if(obj instanceof double[]){
    	    	double[] arr=new double[temp.length];
    	    	for(int i=0;i<temp.length;i++){
    	    		arr[i]=Double.parseDouble(temp[i]);
    	    	}
    	    	return arr;
    	    }else if(obj instanceof float[]){
    	    	float[] arr=new float[temp.length];
    	    	for(int i=0;i<temp.length;i++){
    	    		arr[i]=Float.parseFloat(temp[i]);
    	    	}
    	    	return arr;
    	    }else if(obj instanceof short[]){
    	    	short[] arr=new short[temp.length];
    	    	for(int i=0;i<temp.length;i++){
    	    		arr[i]=Short.parseShort(temp[i]);
    	    	}
    	    	return arr;
    	    }else if(obj instanceof int[]){
    	    	int[] arr=new int[temp.length];
    	    	for(int i=0;i<temp.length;i++){
    	    		arr[i]=Integer.parseInt(temp[i]);
    	    	}
    	    	return arr;
    	    }else if(obj instanceof String[]){
    	    	String[] arr=new String[temp.length];
    	    	for(int i=0;i<temp.length;i++){
    	    		arr[i]=temp[i];
    	    	}
    	    	return arr;
    	    }else{
    	    	return null;
    	    }
    
    	
    }
	/*转化为集合类型*/
    public static Object getDataFromArraytoCollections(String str_value,Object obj){
    	String temp[]=str_value.split(",");
	    if(obj instanceof List){
	    	List<Object> lists=new ArrayList<Object>();
	    	for(int i=0;i<temp.length;i++){
	    		lists.add(temp[i]);
	    	}
	    	return lists;
	    }else if(obj instanceof Map){
	    	// The Map branch ignores the comma split and parses the whole string as JSON.
	    	return toHashMap(str_value);
	    }else if(obj instanceof Set){
	    	Set<Object> sets=new HashSet<Object>();
	    	for(int i=0;i<temp.length;i++){
	    		sets.add(temp[i]);
	    	}
	    	return sets;
	    }else{
	    	return null;
	    }	
    }
    /*JSON字符串转化为Map*/
    public static Map<String,Object> toHashMap(String jsonStr){
    	Map<String,Object> data=new HashMap<String,Object>();
    	// Values keep fastjson's parsed types, such as JSONObject for nested objects and JSONArray
    	// for arrays, and are stored unchanged.
    	JSONObject json=JSONObject.parseObject(jsonStr);
    	System.out.println("toHashMap----->"+json);
    	Iterator it=json.keySet().iterator();
    	while(it.hasNext()){
    		String key=String.valueOf(it.next());
    		Object value=json.get(key);
    		if(value!=null && value.toString().startsWith("[")){
    		}
    		data.put(key, value);
    	}
    	return data;
    }
    /**
     * Splits on underscores and capitalises each part, e.g. order_item_id gives OrderItemId; text
     * without an underscore goes only through firstUppcase, so ORDER gives Order.
     */
    public static String underlineToCamel(String src) {
        StringBuilder sb = new StringBuilder();
        if(src.contains("_")){
        // A leading or doubled underscore, as in _a or a__b, yields an empty part, and
        // firstUppcase throws on an empty string.
        String[] strs=src.split("_");
        for(int i=0;i<strs.length;i++){
        	sb.append(firstUppcase(strs[i]));
        }
        System.out.println("结果是:"+sb.toString());
        return sb.toString();
        }
        return firstUppcase(src);
    }
    /**
     * Lowercases the whole string and then uppercases its first character, e.g. hELLO gives Hello;
     * an empty string makes substring throw StringIndexOutOfBoundsException.
     */
    public static String firstUppcase(String str){
    	int len=str.length();
    	String temp=str.toLowerCase();
    	String temp1=temp.substring(0, 1);
    	String temp2=temp1.toUpperCase();
    	return temp2+temp.substring(1,len);
    }
    /**
     * Drops the first character, keeps the text before the next "Value" and appends Bean, e.g.
     * aUserValue gives UserBean; without "Value" after the first character, indexOf gives -1 and
     * substring throws.
     */
    public static String valueToBean(String value){
    	String temp=value.substring(1);
    	int begin=temp.indexOf("Value");
    	String temp2=temp.substring(0, begin);
    	String result=temp2+"Bean";
    	System.out.println("结果是:"+result);
    	return result;
    }
}
