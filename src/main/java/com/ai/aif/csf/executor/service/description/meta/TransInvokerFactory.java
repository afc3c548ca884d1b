/*
 * Gives callers a new invoker instance for a service code, creating the invoker class from meta
 * XML when no compiled one is found. getInvoker asks the static cache NON_LOCAL_CACHE, whose
 * loader calls getMetaInvokerClass on a miss. That method looks up the service's interface and
 * method and tries to load a class named from them. Otherwise it opens the meta XML from the
 * database or the classpath, per the configured fetch model, and passes it to
 * MetaBeanBuilder.ReadXML. The cache is shared by all callers, keyed by service code.
 */
package com.ai.aif.csf.executor.service.description.meta;

import com.ai.aif.csf.common.container.LazyLoadCacheMap;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.executor.service.description.meta.abs.MetaInvoker;
import com.ai.aif.csf.executor.service.description.meta.util.MetaBeanBuilder;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.module.control.IServerControlModule;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javassist.CannotCompileException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 动态代码工厂，用来生成类(TransInvoker)
 * 生成的类由懒加载缓存管理
 *
 */
public class TransInvokerFactory
{

	private static transient Log LOGGER = LogFactory.getLog(TransInvokerFactory.class);

	// meta文件编码(结构xml和源文件)
	private static final String META_FILE_ENCODING = "UTF-8";
	/**
	 * Only this exact value selects database lookup; any other fetch model, null included, reads
	 * the XML resource from the classpath.
	 */
	private static final String META_FETCH_MODEL_DB = "db";


	/**
	 * On a miss the loader builds or loads the class for that service code, so later calls for the
	 * same code are answered from the cache.
	 */
	private static final LazyLoadCacheMap<String, Class<MetaInvoker>> NON_LOCAL_CACHE = //
	new LazyLoadCacheMap<String, Class<MetaInvoker>>(//
			new LazyLoadCacheMap.IValueLoader<String,  Class<MetaInvoker>>(){
				@Override
				public Class<MetaInvoker> loadByKey(String key) throws CsfException {
					return getMetaInvokerClass(key);
				}});
	
	private static final Class<MetaInvoker> getMetaInvokerClass(String serviceCode) throws CsfException {
		// 获取服务信息
		InvokerDiscoverApi invokerModule = ModuleManager.get(InvokerDiscoverApi.class);
		// The lookup always asks for version "1.0", whatever the caller uses.
		InvokerDiscoverApi.ServiceInvokeInfo serviceInfo = invokerModule.lookup(serviceCode, "1.0");
		// JVM缓存结果 非本地
		Class<MetaInvoker> autoClass = null;
		// For interface com.x.IFoo and method bar the key is "com.x.IFoo$bar$Invoker2", the name
		// of a compiled invoker class.
		String invokerKey = serviceInfo.interfaceClass.getName() + "$" + serviceInfo.method.getName() + "$Invoker2";
		try {
			// Only ClassNotFoundException is caught, so a null result or a missing class both fall
			// through to building from XML.
			autoClass = ClassTools.loadClass(invokerKey, MetaInvoker.class);
			if (autoClass != null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("I found a invoker from jvm:" + autoClass);
				}
				return autoClass;
			}
		} catch (ClassNotFoundException e1) {
			// 类没找到
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("have no preCompile Invoker :" + invokerKey);
				LOGGER.debug("I will auto Create It!");
			}
		}
		// 按配置的获取模式从数据库或XML文件获取
		InputStream xmlStream = null;
		IServerControlModule module = ModuleManager.get(IServerControlModule.class);
		String model = module.getMetaXmlFetchModel();
		if (META_FETCH_MODEL_DB.equals(model)) {
			xmlStream = TransInvokerFactory.getStreamFromDb(serviceCode);
		} else {
			xmlStream = TransInvokerFactory.getStreamFromXmlFile(serviceInfo);
		}
		// The classpath branch returns null when the resource is missing, while the database
		// branch throws its own error first.
		if (xmlStream == null) {
			throw new CsfException(CsfError.CSF_META_CAN_NOT_FOUND_FILE_EXCEPTION,
					new Object[] { serviceInfo.serviceCode, getMetaName(serviceInfo) });
		}
		try {
			if (autoClass == null) {
				// 根据XML动态生成Invoker类
				autoClass = MetaBeanBuilder.ReadXML(xmlStream);
			}
		} catch (CannotCompileException e) {
			// Compile failures get their own error code; every other failure is wrapped as a
			// generic invoke error, and the finally block closes the stream on all paths.
			throw new CsfException(CsfError.CSF_META_CAN_NOT_COMPILIE_EXCEPTION, new Object[] { serviceInfo.serviceCode },
					e);
		} catch (Exception e) {
			throw new CsfException(CsfError.CSF_META_GET_INVOKE_EXCEPTION, new Object[] { serviceCode }, e);
		} finally {
			IOUtils.closeQuietly(xmlStream);
		}
		return autoClass;
	}

	/**
	 * 从缓存里 获取 MetaInvoker 类对象并实例化.
	 * @param serviceCode 服务编码
	 * @param sysParams 扩展系统参数
	 * @return 
	 * @throws CsfException
	 */
	public static MetaInvoker getInvoker(String serviceCode, Map sysParams) throws CsfException {
		// newInstance needs an accessible no-argument constructor; on failure only the class name
		// is reported and the cause is not attached.
		Class<MetaInvoker>autoClass = NON_LOCAL_CACHE.get(serviceCode);
		MetaInvoker invoker = null;
		try{
			invoker = autoClass.newInstance();
		}catch(Exception e){
			throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[] { autoClass.getName() });
		}
		// With null sysParams setRetPojo is never called and the invoker keeps its own default;
		// with a map but no "retPojo" entry it is set to true. A non-Boolean value makes the cast
		// throw.
		if (sysParams != null) {
			Boolean v = (Boolean) sysParams.get("retPojo");
			if (v != null) {
				invoker.setRetPojo(v);
			} else {
				invoker.setRetPojo(true);
			}
		}
		return invoker;
	}

	private static InputStream getStreamFromDb(String serviceCode) throws CsfException {
		InputStream xmlStream;
		InvokerDiscoverApi invokerModule = ModuleManager.get(InvokerDiscoverApi.class);
		InvokerDiscoverApi.ServiceMetaXml metaXml = invokerModule.lookMeta(serviceCode);
		if (metaXml == null) {
			throw new CsfException(CsfError.CSF_META_CAN_NOT_FOUND_DB_EXCEPTION, new Object[] { serviceCode });
		}
		try {
			// The XML text is turned into UTF-8 bytes so ReadXML can read it as a stream.
			xmlStream = new ByteArrayInputStream(metaXml.getXmlMeta().getBytes(META_FILE_ENCODING));
		} catch (UnsupportedEncodingException e) {
			throw new CsfException(CsfError.CSF_META_READ_EXCEPTION, new Object[] { serviceCode });
		}
		return xmlStream;
	}

	/**
	 * @param serviceInfo 服务相关信息
	 * @return 服务XML inputStream
	 * @throws CsfException CSF层自定义异常
	 */
	private static InputStream getStreamFromXmlFile(InvokerDiscoverApi.ServiceInvokeInfo serviceInfo) throws CsfException {
		// 从资源管理器获取InputStream
		String path = getMetaName(serviceInfo);

		// Opens the resource a second time for logging, so the stream returned below is still
		// unread.
		printDebugFileContent(serviceInfo.serviceCode, path);

		return Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
	}

	/**
	 * Does nothing unless debug logging is on. Lines are joined with no separators, and the reader
	 * uses the platform default charset, not UTF-8.
	 */
	private static void printDebugFileContent(String serviceCode, String path) throws CsfException {
		// 输出文件的内容，让开发人员自己看一下
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(">>meta file is:" + path);
			LOGGER.debug(">>meta file content is:");
		} else {
			return;
		}
		InputStream content = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		if (content != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			StringBuilder sb = new StringBuilder();
			String tmp = null;
			try {
				while ((reader != null) && ((tmp = reader.readLine()) != null)) {
					sb.append(tmp);
				}
				LOGGER.debug(sb.toString());
			} catch (Exception e) {
				throw new CsfException(CsfError.CSF_META_READ_EXCEPTION, new Object[] { serviceCode });
			} finally {
				IOUtils.closeQuietly(content);
			}
		}
	}

	/**
	 * Example: interface com.ai.x.interfaces.IFoo with method bar maps to
	 * "com/ai/x/metas/IFoo/bar.xml". Every "interfaces" in the path is replaced, including any
	 * inside the class name.
	 */
	private static String getMetaName(InvokerDiscoverApi.ServiceInvokeInfo serviceInfo) {
		String path = serviceInfo.interfaceClass.getName().replace(".", "/");
		path = path.replace("interfaces", "metas") + "/" + serviceInfo.method.getName() + ".xml";
		return path;
	}
}
