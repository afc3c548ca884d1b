/*
 * Maps a request's business parameters onto the arguments of a locally resolved service method,
 * runs the rest of the filter chain, then turns the method's return value into a JSON object. The
 * service is looked up by code and version, and its instance comes from IServiceFetcher. Arguments
 * come either positionally from an array under var_request or by key from each parameter's
 * metadata, with simple types taken raw and others converted through JSON. The instance, method,
 * argument list and needReturn flag are written into the UniformContext before chain.doFilter, so
 * later filters invoke with them.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.service.fetcher.IServiceFetcher;
import com.ai.aif.csf.executor.request.utils.CsfDataTypeUtils;
import com.ai.aif.csf.executor.request.utils.CsfReflexUtils;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CSF通过JSON方式传输时，需要将接收到的json数据，映射成对应的业务参数.
 * 主要用于CSF对外提供的restful接口，由此接口换为对应类的方法
 * 此过滤器用于本地接口、远程接口均可以转换
 */
@SuppressWarnings("rawtypes")
public class JSONMappingFilter implements IFilter{
	/**
	 * 日志
	 */
	private static transient Log LOGGER = LogFactory.getLog(JSONMappingFilter.class);

	@SuppressWarnings("unchecked")
	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain) throws CsfException {
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();
		//从服务发现器里，获取给定服务端code、版本号的服务详细
		InvokerDiscoverApi invokerModule=ModuleManager.get(InvokerDiscoverApi.class);
		InvokerDiscoverApi.ServiceInvokeInfo invokeInfo=invokerModule.lookup(serviceCode, version);
		
		//本地服务，为invoke info的implClass实例化一个对象
		IServiceFetcher fetcherModule = ModuleManager.get(IServiceFetcher.class);
		Object implInstance=fetcherModule.getService(invokeInfo);
		// The fetcher returning null is the only case rejected here; the error carries implName().
		if (implInstance==null){//实现不存在
			throw new CsfException(CsfError.INSTANCE_SERVICE_IMPL_CLASS_ERROR, new Object[]{invokeInfo.implName()});
		}
		
		//获取方法的入参名称，对入参进行变换后，放置进UniformContext::inParamInstances
		InvokerDiscoverApi.ParamMetaData[] inParamMetaDatas = null;
		
		Class<?>[] classes =invokeInfo.method.getParameterTypes();
		List<Object> inParamInstances = new ArrayList<Object>();
		
		// A method with no parameters keeps an empty argument list.
		if(classes != null && classes.length>0){
			Map busiParams = requestContext.getBusinessParams();
			Object requestParam = busiParams==null? null:busiParams.get("var_request");
			//如果是restful的放的数组类型，那么可以按照顺序设置业务参数.
			if(requestParam != null && requestParam instanceof Object[]){
				Object[] params = (Object[])requestParam;
				// The array form is used as is, with no type conversion, but its length must equal
				// the metadata count; for example, three values against two parameters fails with
				// INVALID_BUSI_PARAM_NUM.
				if(params.length != invokeInfo.inParamMetaDatas.length){
					throw new CsfException(CsfError.INVALID_BUSI_PARAM_NUM,new Object[]{params.length, invokeInfo.inParamMetaDatas.length,serviceCode});
				}
				for(Object param : params){
					inParamInstances.add(param);
				}
			}else{
			//否则按入参元数据逐个取值
				inParamMetaDatas = invokeInfo.inParamMetaDatas;
				if(inParamMetaDatas!=null){
					for (int i = 0; i < inParamMetaDatas.length; i++) {
						// Simple Java types are taken straight from the map by paramKey, so a
						// missing key yields a null argument.
						if(CsfDataTypeUtils.isJavaSimpleDataTypeByClassName(inParamMetaDatas[i].paramClass.getName())){
							inParamInstances.add(busiParams==null? null:busiParams.get(inParamMetaDatas[i].paramKey));
						}else{
							//将非简单类型的入参取成json字符串后转换
							String json = "";	
							Object value = busiParams==null? null:busiParams.get(inParamMetaDatas[i].paramKey);
							// Any value but text (an object, an array, null) is serialised to JSON, so
							// object and string forms go through the same conversion.
							if(value instanceof String){
								json = (String) value;
							}else {
								json = JSON.toJSONString(value);
							}
							try {
								// The bean's JSON is converted under its own key, against its own
								// metadata only.
								inParamInstances = CsfReflexUtils.paramsTransFromJson("{\"" + inParamMetaDatas[i].paramKey + "\":" + json + "}",
										new InvokerDiscoverApi.ParamMetaData[]{inParamMetaDatas[i]}, inParamInstances);
							} catch (Exception e) {
								// Any conversion error fails the whole request as INVALID_REQUEST
								// with the cause's message.
								throw new CsfException(CsfError.INVALID_REQUEST, new Object[]{e.getMessage()}, e);
							}
						}
					}
				}
			}
		}
		requestContext.setImplInstance(implInstance);
		requestContext.setMethod(invokeInfo.method);
		requestContext.setInParamInstances(inParamInstances);
		requestContext.setNeadReturn(invokeInfo.needReturn);
		
		//执行后续的过滤器
		chain.doFilter(requestContext);
		
		// 需要返回值时，将返回对象转换成JSON
		if(requestContext.isNeadReturn()){
			Class<?> clazz = invokeInfo.method.getReturnType();
			Object returnJson = null;
			try {
				// The declared return type's name drives the conversion, and the converted object
				// replaces the response.
				returnJson = CsfReflexUtils.transResultToJsonObject(requestContext.getResponse(), clazz.getName());
			} catch (Exception e) {
				throw new CsfException(CsfError.CSF_META_SERVICE_PARAMS_PARSE_EXCEPTION,new Object[]{invokeInfo.implName()});
			}
			requestContext.setResponse(returnJson);
		}
	}
}
