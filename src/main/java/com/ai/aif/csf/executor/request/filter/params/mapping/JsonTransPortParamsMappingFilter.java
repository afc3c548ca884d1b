/*
 * Builds service arguments from a JSON text under var_request, runs the rest of the chain, and
 * leaves the response as the chain set it. The text is a JSON array of objects whose key-value
 * pairs are merged into one map. Each parameter's metadata key is then matched to a map key
 * ignoring case, and the matched string is converted to the method's parameter class by
 * ParamTypeJudge. A fresh service instance is created from implClass on each request.
 */
package com.ai.aif.csf.executor.request.filter.params.mapping;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.executor.request.utils.ParamTypeJudge;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 本地元数据判断方法入参类型的过滤器
 */
public class JsonTransPortParamsMappingFilter implements IFilter {
	/**
	 * 日志
	 */
	private Logger log=Logger.getLogger(JsonTransPortParamsMappingFilter.class);
	
	@Override
	public void doFilter(UniformContext requestContext, IFilterChain chain) throws CsfException {
		String serviceCode = requestContext.getServiceCode();
		String version = requestContext.getVersion();
		Map busiParams = requestContext.getBusinessParams();
		//从服务发现器里，获取给定服务端code、版本号的服务详细
		InvokerDiscoverApi invokerModule=ModuleManager.get(InvokerDiscoverApi.class);
		InvokerDiscoverApi.ServiceInvokeInfo invokeInfo=invokerModule.lookup(serviceCode, version);
		//设置实体的实例
		Object implInstance = null;
		// If implClass is null, implInstance stays null; a class that cannot be constructed
		// fails the request.
		if(invokeInfo.implClass!=null){
			try {
				implInstance=invokeInfo.implClass.newInstance();
			} catch (Exception e) {
				throw new CsfException(CsfError.INSTANCE_SERVICE_IMPL_CLASS_ERROR, new Object[]{invokeInfo.implClass.getName()}, e);
			}
		}
		
		InvokerDiscoverApi.ParamMetaData[] data = invokeInfo.inParamMetaDatas;//服务的入参		
		Class<?>[] clazz = invokeInfo.method.getParameterTypes();
		List<Object> inParamInstances = new ArrayList<Object>();
		List<Object> results=new ArrayList<Object>();
		List<String> paramStrLists=new ArrayList<String>();
		// Holds the merged keys; a key repeated in a later array element overwrites the earlier
		// value.
		Map<String,String> maps=new HashMap<String,String>();
		//从业务参数中取出对应的值放入context里面
		if(clazz.length>0 && clazz!=null && busiParams!=null){
			Object jsonStr=busiParams.get("var_request");//从前面过滤器中拿到json串
			log.info("获取的服务编码是:"+serviceCode+"\t获取的业务参数是:"+jsonStr);
			// A null or blank var_request leaves results empty, so no arguments are set.
			if(jsonStr!=null && StringUtils.isNotBlank(jsonStr.toString())){
				JSONArray array = JSONArray.parseArray(jsonStr.toString());
				for(int i=0;i<array.size();i++){
					paramStrLists.add(array.getString(i));
				}
				for(String temStr:paramStrLists){//循环json串
					log.info("json串是:"+temStr);
					JSONObject obj = JSONObject.parseObject(temStr);//将json转换成json对象
					Iterator it=obj.keySet().iterator();
					while(it.hasNext()){
						Object key=it.next();//将json串中的所有对象key值拿出
						// getString keeps each value in string form, nested objects included as
						// JSON text, for the type conversion below.
						maps.put(key.toString(), obj.getString(key.toString()));//将key值和对应的值放到map中
					}
				}
				//上面完成将json串转换成key-val的map
				for(int i=0;i<data.length;i++){//根据服务的入参的key与map中的key匹配
					String paramKey=data[i].paramKey;
					// One value per parameter, null when no key matches, so each keeps its position.
					String value=null;
					for(String str:maps.keySet()){
						if(paramKey.equalsIgnoreCase(str)){//如果入参的key和json串中的key去除大小写后相等
							value=maps.get(str);//把传入的参中指定参数放到results中
							break;
						}
					}
					results.add(value);
				}
			}
			for(int i=0;i<results.size();i++){//遍历从json串中取出的参数进行转换，根据类型转换
				try {
					// results[i] is converted to clazz[i]; a missing value stays null.
					inParamInstances.add(results.get(i)==null ? null : ParamTypeJudge.judgeParamType(results.get(i).toString(),clazz[i]));
				} catch (Exception e) {
					// A conversion failure fails the request as INVALID_REQUEST with the cause's
					// message.
					throw new CsfException(CsfError.INVALID_REQUEST, new Object[]{e.getMessage()}, e);
				}
			}
		}
		requestContext.setInParamInstances(inParamInstances);
		requestContext.setImplInstance(implInstance);
		requestContext.setMethod(invokeInfo.method);
		requestContext.setNeadReturn(invokeInfo.needReturn);
		
		// Later filters run with the instance, method and arguments set above.
		chain.doFilter(requestContext);
		
		if(requestContext.isNeadReturn()){
			requestContext.setResponse(requestContext.getResponse());
		}
	}

}
