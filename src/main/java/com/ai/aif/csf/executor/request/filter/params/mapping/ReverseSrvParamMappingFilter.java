/*
 * Resolves the service for the request's code and version, picks or builds the implementation
 * object, and turns the business parameters into an argument list. It stores that list on the
 * context together with the method and return flag, then continues the chain. Arguments come from
 * the "var_request" array when present: a single JSON-object string is matched by key against the
 * parameter metadata and converted to each parameter type, while other single values and multiple
 * values are passed as given. Otherwise each metadata key is looked up in the business parameters.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.executor.request.service.fetcher.IServiceFetcher;
import com.ai.aif.csf.executor.request.utils.ParamJudgeUtils;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReverseSrvParamMappingFilter implements IFilter {

	private Logger log = Logger.getLogger(ReverseSrvParamMappingFilter.class);

	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain) throws CsfException {
		// 1.获取服务信息(获取方法加参数取）
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();
		InvokerDiscoverApi invokerModule = ModuleManager.get(InvokerDiscoverApi.class);
		InvokerDiscoverApi.ServiceInvokeInfo invokeInfo = invokerModule.lookup(serviceCode, version);
		IServiceFetcher fetcherModule = ModuleManager.get(IServiceFetcher.class);
		// The fetched service is only the fallback; an implClass on the invoke info replaces it
		// below.
		Object implInstance = fetcherModule.getService(invokeInfo);
		List<Object> inParamInstances = new ArrayList<Object>();

		if (invokeInfo.implClass != null) {
			// 2.获取实现类：（直接初始化该类）
			try {
				// A fresh instance is built for each request; if construction fails the error is
				// only logged, and the fetched instance, if any, is used instead.
				implInstance = invokeInfo.implClass.newInstance();
			} catch (Exception e) {
				log.error("construct implClass instance error,implClass=" + invokeInfo.implClass.getName(), e);
			}
		}

		// This is null only when neither the fetcher nor implClass produced an object.
		if (implInstance == null) {
			throw new CsfException(CsfError.INSTANCE_SERVICE_IMPL_CLASS_ERROR,
					new Object[]{invokeInfo.implName()});
		}

		// 3.解析参数
		InvokerDiscoverApi.ParamMetaData[] inParamMetaDatas = invokeInfo.inParamMetaDatas;
		Class<?>[] clazz = invokeInfo.method.getParameterTypes();// 根据方法获取参数
		
		// A method with no parameters keeps the empty list, so business parameters are ignored.
		if(clazz != null && clazz.length > 0) {
			Map<String, Object> busiParams = requestContext.getBusinessParams();
			Object requestParam  = ( busiParams==null ? null : busiParams.get("var_request"));
			if(requestParam!=null && requestParam instanceof Object[]){
				Object[] params = (Object[]) requestParam;
				// Exactly one element is treated as possible JSON text: ["{\"id\":\"7\"}"] is
				// mapped per key, while ["[1,2]"] or ["abc"] is passed through unchanged as the
				// only argument.
				if(params.length==1){
					//这里相当于是对json字符串做格式的，进行数值对象的匹配。
					switch (this.getJSONType(params[0])) {
						case JSON_TYPE_OBJECT:
							inParamInstances = transforJsonParam(params[0],inParamInstances,invokeInfo);//params个数是一个的时候。
							break;
						case JSON_TYPE_ARRAY:
						case JSON_TYPE_ERROR:
							inParamInstances.add(params[0]);
							break;
					}
				}else{
					// Several elements are passed in order, with no check against the parameter
					// count.
					for(Object param : params) {
						inParamInstances.add(param);
					}
				}
			} else if(inParamMetaDatas!=null){
					// Without var_request, each metadata key is looked up in the business
					// parameters; a missing map or key yields null in that slot.
					for (int i = 0; i < inParamMetaDatas.length; i++) {
						inParamInstances.add(busiParams == null ? null : busiParams.get(inParamMetaDatas[i].paramKey));
					}
			}
		}

		// These setters run before chain.doFilter because the rest of the chain receives this same
		// context.
		requestContext.setInParamInstances(inParamInstances);
		requestContext.setImplInstance(implInstance);
		requestContext.setMethod(invokeInfo.method);
		requestContext.setNeadReturn(invokeInfo.needReturn);
		
		// 1.调用后续过滤器
		chain.doFilter(requestContext);
		if(requestContext.isNeadReturn()) {//代表是否需要等待返回
			requestContext.setResponse(requestContext.getResponse());
		}
	}

	/**
	 * 根据微服务invokeInfo将params转换出 inParamInstances
	 * 需要根据param的json结构和方法参数结构的长度做匹配。
	 */
	private List<Object> transforJsonParam(Object params,List<Object> inParamInstances, InvokerDiscoverApi.ServiceInvokeInfo invokeInfo) throws CsfException {
		 // Keys are matched without regard to case, in metadata order, one value per parameter,
		 // and every value is taken as a string. A metadata key with no match adds null, so each
		 // value keeps its slot: metadata [a, b, c] with {"A":1,"c":3} gives ["1",null,"3"].
		 InvokerDiscoverApi.ParamMetaData[] inParamMetaDatas = invokeInfo.inParamMetaDatas;
		 Class<?>[] clazz = invokeInfo.method.getParameterTypes();// 根据方法获取参数
		 List<Object> results =new ArrayList<Object>();//当前方法参数对应所有的获得值。也就是将params按方法的入参，一个个取值。，是最终对照入参的json信息
		 Map<String, String> maps = new HashMap<String, String>();//从params中得到的所有匹配值。
		 // Blank text adds nothing and leaves the list as it came in.
		 if(StringUtils.isNotBlank(params.toString())){
		     log.info("json串是:"+params);
             JSONObject obj= JSONObject.parseObject(params.toString());
             // Each top-level value is flattened to its string form, so nested objects and arrays
             // reach the conversion step as JSON text.
             for(Iterator it=obj.keySet().iterator();it.hasNext();){
            	 Object key=it.next();
        	 	 maps.put(key.toString(), obj.getString(key.toString()));
             }
           
             if(inParamMetaDatas!=null){
            	 for (int i = 0; i < inParamMetaDatas.length; i++) {
            		 String paramKey = inParamMetaDatas[i].paramKey;
            		 String value = null;
            		 // This is a linear, case-insensitive scan; if two JSON keys differ only in
            		 // case, the one met first in HashMap order wins.
            		 for(String str:maps.keySet()){
            			 if(paramKey.equalsIgnoreCase(str)){
            				 value = maps.get(str);
            				 break;
            			 }
            		 }
            		 results.add(value);
            	 }
             }
             // 按方法参数类型转换每个取到的值
             for (int i = 0; i < results.size(); i++) {
            	 // Index i is shared by results, clazz and the metadata, so the metadata must list
            	 // parameters in method order and be no longer than the parameter list.
            	 try {
					// A missing value stays null; a value that fails conversion fails the request.
					Object paramObj = results.get(i) == null ? null : ParamJudgeUtils.judgeParamType(results.get(i).toString(), clazz[i],invokeInfo,inParamMetaDatas[i].paramKey);
					inParamInstances.add(paramObj);
				} catch (Exception e) {
					// The converter's message is carried into an INVALID_REQUEST error that wraps
					// the cause.
					throw new CsfException(CsfError.INVALID_REQUEST, new Object[]{e.getMessage()}, e);
				}
             }
		 }
		return inParamInstances;
	}
	
	/**
	 * Result of getJSONType, chosen from the first character of the value's string form.
	 */
	private enum JSON_TYPE {
		/** JSONObject */
		JSON_TYPE_OBJECT,
		/** JSONArray */
		JSON_TYPE_ARRAY,
		/** 不是JSON格式的字符串 */
		JSON_TYPE_ERROR
	}

	/**
	 * Decides by the first character only, without parsing. Null or blank input, or input with
	 * leading whitespace, counts as JSON_TYPE_ERROR.
	 */
	public JSON_TYPE getJSONType(Object str) {
		if (str == null || StringUtils.isBlank(str.toString())) {
			return JSON_TYPE.JSON_TYPE_ERROR;
		}
		// Only the first character is inspected, so "{x" is classed as an object and then handed
		// to the JSON parser in transforJsonParam.
		final char[] strChar = str.toString().substring(0, 1).toCharArray();
		final char firstChar = strChar[0];
		if (firstChar == '{') {
			return JSON_TYPE.JSON_TYPE_OBJECT;
		} else if (firstChar == '[') {
			return JSON_TYPE.JSON_TYPE_ARRAY;
		} else {
			return JSON_TYPE.JSON_TYPE_ERROR;
		}
	}
}
