/*
 * Runs each request through an ordered list of filters, then hands it to ServiceExecutorAdapter.
 * Two static lists, one for remote calls and one for local calls, are filled once under a lock on
 * first use. Every chain object keeps its own iterators over them, so one chain serves one
 * request. Each doFilter call runs the next filter, which continues by calling doFilter on the
 * chain again; when the chosen list is exhausted the service is invoked. The static helpers load
 * and instantiate a custom parameter mapping filter, falling back to TransportParamsMappingFilter.
 */
package com.ai.aif.csf.executor.request.filterchain;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.executor.request.filter.DevelopNoHandleWrapperFilter;
import com.ai.aif.csf.executor.request.filter.ParamsMappingWrapperFilter;
import com.ai.aif.csf.executor.request.filter.ProcessServiceFilter;
import com.ai.aif.csf.executor.request.filter.RecordFilter;
import com.ai.aif.csf.executor.request.filter.ServiceValidateFilter;
import com.ai.aif.csf.executor.request.filter.SystemParamsHandleFilter;
import com.ai.aif.csf.executor.request.filter.ThrouputControlFilter;
import com.ai.aif.csf.executor.request.filter.module.IFilterModule;
import com.ai.aif.csf.executor.request.filter.params.mapping.TransportParamsMappingFilter;
import com.ai.aif.csf.executor.request.worker.ServiceExecutorAdapter;
import com.ai.aif.csf.module.ModuleManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterChainImpl implements IFilterChain {
	private static transient Log LOGGER = LogFactory.getLog(FilterChainImpl.class);
	/**
	 * Volatile so that the unlocked first check sees lists fully built by another thread.
	 */
	private static volatile boolean INITED = false;
	private static final Object LOCKER = new Object();
	private static List<IFilter> REMOTE_FILTERS = new ArrayList<>();
	private static List<IFilter> LOCAL_FILTERS = new ArrayList<>();
	/**
	 * Iterators are created when the chain is constructed, which getInstance does only after init;
	 * the lists must not change afterwards, or these ArrayList iterators fail on their next use.
	 */
	private Iterator<IFilter> remoteIterator = REMOTE_FILTERS.iterator();
	private Iterator<IFilter> localIterator = LOCAL_FILTERS.iterator();
	/**
	 * True makes this chain take the remote list even for local-protocol requests.
	 */
	private boolean isFirstAccess = false;

	public static IFilterChain getInstance(boolean isFirstAccess) throws CsfException {
		if(!INITED) {
			synchronized(LOCKER) {
				if(!INITED) {
					// If init throws, INITED stays false and a later call runs init again.
					init();
					INITED = true;
				}
			}
		}
		return new FilterChainImpl( isFirstAccess);
	}

	private static void init() throws CsfException {
		IFilterModule filterModule = ModuleManager.get(IFilterModule.class);

		// 拼装远程请求的过滤器
		REMOTE_FILTERS.add(new SystemParamsHandleFilter());
		REMOTE_FILTERS.add(new RecordFilter());
		REMOTE_FILTERS.add(new DevelopNoHandleWrapperFilter(new ThrouputControlFilter()));
		REMOTE_FILTERS.add(new DevelopNoHandleWrapperFilter(new ServiceValidateFilter()));
		REMOTE_FILTERS.add(new ProcessServiceFilter());
		REMOTE_FILTERS.add(new ParamsMappingWrapperFilter(filterModule.paramMappingFilter()));
		filterModule.addCustomRemoteFilters(REMOTE_FILTERS);

		// 拼装本地调用的过滤器
		LOCAL_FILTERS.add(new ProcessServiceFilter());
		LOCAL_FILTERS.add(new ParamsMappingWrapperFilter(filterModule.paramMappingFilter()));
		filterModule.addCustomLocalFilters(LOCAL_FILTERS);
	}

	public static Class loadParamsMappingFilterClass(String filter){
		Class fClass = null;
		try {
			// The name is trimmed first; a load failure is logged and turned into null rather than
			// thrown.
			fClass = ClassTools.loadClassWithExceptionInfo(StringUtils.trim(filter), CsfError.LOAD_CUSTOM_FILTER_ERROR);
		} catch (CsfException e) {
			fClass = null;
			LOGGER.error("加载参数映射过滤器" +filter+ "类失败。", e);
		}
		// A class that loads but does not implement IFilter is also rejected as null.
		if(fClass != null && !IFilter.class.isAssignableFrom(fClass)){
			fClass = null;
			LOGGER.error("参数映射过滤器" +filter+"没有实现IFilter接口，使用默认过滤器接口。");
		}
		return fClass;
	}

	public static IFilter instanceParamsMappingFilter(Class fClass){
		// A null from loadParamsMappingFilterClass, or any failure of the no-argument constructor,
		// yields TransportParamsMappingFilter instead of an error.
		if(fClass == null){
			LOGGER.error("加载参数映射过滤器失败，将使用默认透传过滤器。");
			return new TransportParamsMappingFilter();
		}
		IFilter paramsMappingFilter = null;
		try {
			paramsMappingFilter = (IFilter)fClass.newInstance();
		} catch (final Exception e) {
			LOGGER.error("实例化参数映射过滤器失败，将使用默认透传过滤器。");
			return new TransportParamsMappingFilter();
		}
		return paramsMappingFilter;
	}

	private FilterChainImpl( boolean isFirstAccess) {
		this.isFirstAccess = isFirstAccess;
	}

	@Override
	public void doFilter(UniformContext requestContext) throws CsfException {
		// The local protocol uses the local list unless this chain was made for a first access;
		// everything else uses the remote list.
		if(requestContext.getCalleeProtocol() == Category.ProtocolType.LOCAL && !isFirstAccess) {
			if(localIterator.hasNext()) {
				IFilter filter = localIterator.next();
				filter.doFilter(requestContext, this);
				// Returning here means the executor below runs only when a filter reaches the end
				// of the chain; a filter that never calls doFilter stops the request there.
				return;
			}
		} else {
			if(remoteIterator.hasNext()) {
				IFilter filter = remoteIterator.next();
				filter.doFilter(requestContext, this);
				return;
			}
		}
		// Reached once the selected list is exhausted.
		ServiceExecutorAdapter.getInstance().invoke(requestContext);
	}
}
