/*
 * Provides the fixed-size business thread pool that runs service requests. doStart builds the
 * executor from the thread and queue sizes in CfgThreadPool. Until it runs, threadPool is null, so
 * submit, execute and the metric methods need doStart first. Workers are daemon
 * RequestHandleThread instances, a full queue makes the executor reject new work, and shutdown
 * waits for running work up to a timeout on its first call only.
 */
package com.ai.aif.csf.executor.request.worker;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.function.Functions;
import com.ai.aif.csf.config.server.thread.CfgThreadPool;
import com.ai.aif.csf.configure.annotation.XDescription;
import com.ai.aif.csf.configure.auto.annotation.XPhase;
import com.ai.aif.csf.configure.auto.constant.XPhaseType;
import com.ai.aif.csf.configure.auto.module.IXModule;
import com.ai.aif.csf.executor.monitor.ThreadPoolMetrics;
import com.ai.aif.csf.thread.pool.MuiltPoolTask;
import com.ai.aif.csf.thread.pool.MuiltThreadPool;

import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XPhase(XPhaseType.START)
@XDescription("服务业务线程池")
public class BusinessThreadPool implements IXModule, MuiltThreadPool {
	private static transient Log LOGGER = LogFactory.getLog(BusinessThreadPool.class);
	@SuppressWarnings("unused")
	private static volatile BusinessThreadPool INSTANCE = null;
	private static Object LOCKER = new Object();
	private AtomicBoolean shutdown = new AtomicBoolean(false);

	// 工作线程池
	private ThreadPoolExecutor threadPool = null;
	private int nThreads = 0;
	private int queueNum = 0;
	
	private final CfgThreadPool cfg;
	
	public BusinessThreadPool(CfgThreadPool cfg) {
		this.cfg = cfg;
	}

	/**
	 * 获取线程池和队列size,并初始化线程池,threadpool.thread.num/threadpool.queue.length两项设置在csf.xml中
	 * 
	 * @throws CsfException
	 */
	private void init() throws CsfException {
		String threadNum = cfg.threadNum();
		String queueLength = cfg.queueSize();

		// Defaults to processor count plus one, e.g. 9 threads on 8 processors; a configured value
		// that does not parse is logged and the default is kept.
		nThreads = Runtime.getRuntime().availableProcessors() + 1;
		if (StringUtils.isNotEmpty(threadNum)) {
			try {
				nThreads = Integer.parseInt(threadNum);
			} catch (Exception e) {
				LOGGER.error("csf.xml中配置的threadpool.thread.num没有生效，使用默认.");
			}
		}

		queueNum = 1000;
		if (StringUtils.isNotEmpty(queueLength)) {
			try {
				queueNum = Integer.parseInt(queueLength);
			} catch (Exception e) {
				LOGGER.error("csf.xml中配置的threadpool.queue.length没有生效，使用默认");
			}
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("服务端请求执行线程池信息，请求处理线程数:" + nThreads + ",请求队列 长度:" + queueNum);
		}

		// keepalived为0,未用到，threadsize_max=threadsize_core=nThreads
		threadPool = new ThreadPoolExecutor(nThreads, nThreads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(queueNum), new ThreadFactory() {
			private final AtomicLong THREAD_COUNT = new AtomicLong(0);

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new RequestHandleThread(r);
				// Names count up from 0, e.g. CsfServer-RequestHandleThread0, and daemon status
				// keeps workers from holding the JVM open.
				t.setName("CsfServer-RequestHandleThread" + THREAD_COUNT.getAndIncrement());
				t.setDaemon(true);
				return t;
			}
		}, new ThreadPoolExecutor.AbortPolicy());
	}

	/**
	 * Unlike the overridden submit below, this and execute pass a rejection straight to the caller
	 * and do not call setPool.
	 */
	public Future<Map> submit(SyncRequestTask task) {
		return threadPool.submit(task);
	}

	public void execute(AsyncRequestTask task) {
		threadPool.execute(task);
	}

	/**
	 * 线程池已满或已关闭时，任务在调用者线程中执行，并因不在请求处理线程中而以线程池已满失败。
	 */
	@Override
	public Future<Map> submit(MuiltPoolTask.AbstractMuiltPoolTask task) {
		task.setPool(this);
		try {
			return threadPool.submit(task);
		} catch (RejectedExecutionException e) {
			FutureTask<Map> f = new FutureTask<Map>(task);
			f.run();
			return f;
		}
	}

	@Override
	public void shutdown(long timeout, TimeUnit unit) {
		blockUtilShutdown(timeout, unit);
	}

	@Override
	public int getTotalThreadCount() {
		// These return the configured sizes fixed at init, while getActiveCount and getQueueSize
		// read the live executor.
		return nThreads;
	}

	@Override
	public int getTotalQueueSize() {
		return queueNum;
	}

	@Override
	public int getActiveCount() {
		return threadPool.getActiveCount();
	}

	@Override
	public int getQueueSize() {
		return threadPool.getQueue().size();
	}

	/**
	 * 阻塞直到线程池完成
	 * 
	 * @param timeout
	 * @param unit
	 */
	public void blockUtilShutdown(long timeout, TimeUnit unit) {
		// Only the first call shuts down and waits; later calls return at once, even while the
		// pool is still draining.
		if (shutdown.compareAndSet(false, true)) {
			threadPool.shutdown();
			try {
				boolean terminated = threadPool.awaitTermination(timeout, unit);
				if (terminated) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("请求处理线程池已经关闭");
					}
				} else {
					LOGGER.fatal("在" + timeout + unit.toString() + "内，请求处理线程池没有关闭");
				}
			} catch (InterruptedException e) {
				// An interrupt while waiting is logged and the method returns.
				LOGGER.error("等待请求处理线程池结束发生中断异常", e);
			}
		}
	}

	public ThreadPoolMetrics getThreadPoolMetrics() {
		return new ThreadPoolMetrics().withTotalThreadNum(nThreads).withQueueLength(queueNum)
				.withCurrentActiveThreadNum(threadPool.getActiveCount())
				.withCurrentUsedQueueLength(threadPool.getQueue().size());
	}

	public boolean isBusy() {
		// 待配置
		long threshold = 90;
		int usedThread = threadPool.getActiveCount();
		int usedQueue = threadPool.getQueue().size();
		// Passes used slots (active threads plus queued tasks) and total slots (nThreads plus
		// queueNum) to Functions.percentage and reports busy above 90; e.g. 9 threads and a
		// 1000-task queue give 1009 total slots.
		if (Functions.percentage(usedThread + usedQueue, nThreads + queueNum) > threshold) {
			return true;
		}
		return false;
	}

	@Override
	public void doStart() throws Exception {
		init();
	}
}
