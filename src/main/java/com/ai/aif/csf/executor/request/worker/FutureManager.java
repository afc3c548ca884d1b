/*
 * Entry point that routes incoming requests into the shared MuiltThreadPool and applies timeouts.
 * Heartbeats, identified by service code "csf_inner_service", are answered at once. Other requests
 * first have their system params applied to the context (develop mode, client timeout), then
 * ThreadPoolDecider decides where they run. Async requests become AsyncRequestTasks that are
 * submitted and handed to AsyncRequestScanner. Sync pool requests become SyncRequestTasks whose
 * future is awaited with the task's timeout, with an extra wait while a transaction is committing.
 * Sync requests not meant for the pool run the filter chain in the caller's thread.
 */
package com.ai.aif.csf.executor.request.worker;

import com.ai.aif.csf.api.server.request.executor.IResponseSender;
import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionUtils;
import com.ai.aif.csf.executor.monitor.ThreadPoolMetrics;
import com.ai.aif.csf.executor.request.heartbeat.HeartBeatHandler;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.module.control.IServerControlModule;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;
import com.ai.aif.csf.thread.pool.MuiltPoolTask;
import com.ai.aif.csf.thread.pool.MuiltThreadPool;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FutureManager：
 * 调用时使用统一线程池，同时进行超时控制。<br>
 */
public class FutureManager {
    private static transient Log LOGGER = LogFactory.getLog(FutureManager.class);
    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built instance.
     */
    private static volatile FutureManager INSTANCE = null;
    private static Object LOCKER = new Object();

    /**
     * Flipped once by blockUtilShutdown; after that handleFirstAccessRequest rejects new sync
     * submissions.
     */
    private AtomicBoolean shutdown = new AtomicBoolean(false);//标志线程池关闭

    private MuiltThreadPool threadPool;
    /**
     * 请求的实际处理线程数;
     */
    private int nThreads = 0;
    /**
     * 线程池的队列长度;
     */
    private int queueNum = 0;

    /**
     * The instance is assigned only after init has fetched the pool, so a caller that sees a
     * non-null INSTANCE also sees its threadPool.
     */
    public static FutureManager getInstance() throws CsfException {
        if (INSTANCE == null) {
            synchronized (LOCKER) {
                if (INSTANCE == null) {
                    FutureManager t = new FutureManager();
                    t.init();
                    INSTANCE = t;
                }
            }
        }

        return INSTANCE;
    }

    private void init() throws CsfException {
        threadPool = ModuleManager.get(MuiltThreadPool.class);
    }

    /**
     * 异步请求：放入线程池中执行，由任务负责发送响应。<br>
     *
     * @throws CsfException
     */
    public AsyncRequestTask addAsyncRequest(IResponseSender responseSender, UniformContext requestContext) throws CsfException {
        String serviceCode = requestContext.getServiceCode();
        // A heartbeat is answered through the sender right away and returns the shared
        // UNNEED_SCAN_TASK, so it is never submitted or watched for timeout.
        if (StringUtils.equals(serviceCode, "csf_inner_service")) {//返回心跳处理
            Map result = HeartBeatHandler.handleHeartBeat();
            responseSender.send(result);
            return AsyncRequestTask.UNNEED_SCAN_TASK;//不再需要扫描心跳请求
        }
        // Runs before the decision and before the task is built, so the context already carries
        // develop mode and the client timeout.
        preHandleSysParams(requestContext);

        if (ThreadPoolDecider.needPutInThreadPool(requestContext)) {//放入线程池中进行调用
            // The task is submitted first and then registered with the scanner, which checks it
            // every SCAN_INTERVAL; the task itself sends the response.
            AsyncRequestTask task = new AsyncRequestTask(responseSender, requestContext, AsyncRequestScanner.SCAN_INTERVAL);
            threadPool.submit(task);
            AsyncRequestScanner.watch(task);

            return task;
        } else {
            //非首次访问请求，抛出异常;最后会转换成异常返回给客户端;
            throw new CsfException(CsfError.ASYNC_EXECUTE_ERROR);
        }
    }

    /**
     * 同步请求的执行;因为必须立即拿到响应；<br>
     *
     * @param requestContext
     * @return 请求结果
     * @throws CsfException
     */
    public Map addSyncRequest(UniformContext requestContext) throws CsfException {
        String serviceCode = requestContext.getServiceCode();
        if (StringUtils.equals(serviceCode, "csf_inner_service")) {//返回心跳处理
            return HeartBeatHandler.handleHeartBeat();
        }
        preHandleSysParams(requestContext);

        Map resp = null;
        if (ThreadPoolDecider.needPutInThreadPool(requestContext)) {//放入线程池中进行调用
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("请求放入线程池中执行,所调用的服务编码:" + serviceCode);
            }
            resp = handleFirstAccessRequest(serviceCode, requestContext);
        } else {//在当前线程中进行调用
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("请求在当前线程中执行,所调用的服务编码:" + serviceCode);
            }
            resp = handleNonFirstAccessRequest(serviceCode, requestContext);
        }

        return resp;
    }

    /**
     * 预先处理系统请求参数，目前包括2个：developInfo 和 timeoutByClient
     * 如果带有调试信息,则以开发模式执行;
     * timeoutByClient:可能是int类型或long类型，这里根据具体情况解析;
     * 这里仅仅用来设置请求参数。
     */
    private void preHandleSysParams(
            UniformContext requestContext) {
        // sysParams must not be null here, since it is read without a check.
        Map sysParams = requestContext.getSystemParams();

        if (sysParams.get("developInfo") != null) {//调试信息不为空
            requestContext.setDevelopPattern(true);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("开发模式执行服务:" + requestContext.getServiceCode() + "，将使用请求携带的服务调用信息:" + sysParams.get("developInfo"));
            }
        }

        //客户端设置超时时间;若有,后续需要进行相应的处理
        Long timeoutByClient = -1L;
        // The client may send the timeout as an Integer or a Long, so an Integer is widened first;
        // an absent key yields null.
        if (sysParams.get("timeoutByClient") instanceof Integer) {
            timeoutByClient = ((Integer) sysParams.get("timeoutByClient")).longValue();
        } else {
            timeoutByClient = (Long) sysParams.get("timeoutByClient");
        }
        // Both null and -1 mean "no client timeout"; for example an Integer 3000 becomes 3000L and
        // is stored on the context.
        if (timeoutByClient != null && timeoutByClient != -1L) {
            requestContext.setTimeoutByClient(timeoutByClient);
        }
    }

    /**
     * 将首次访问的请求提交进线程池进行处理;并且进行超时控制。 <br>
     *
     * @param serviceCode
     * @param requestContext
     * @return
     * @throws CsfException
     */
    private Map handleFirstAccessRequest(String serviceCode, UniformContext requestContext) throws CsfException {
        // Once shutdown has been requested, nothing more is put into the pool.
        if (shutdown.get()) {
            throw new CsfException(CsfError.SERVER_THREAD_POOL_SHUT_DOWN);
        }
        //进行流控匹配操作
        InvokerDiscoverApi discover = ModuleManager.get(InvokerDiscoverApi.class);
        // Flow control is looked up by service code and version, and a non-blank thread limit
        // pattern is copied to the context before the task is built from it.
        InvokerDiscoverApi.SysControl control = discover.lookSysContrl(serviceCode, requestContext.getVersion());
        if (control != null && StringUtils.isNotBlank(control.threadLimitPattern())) {
            requestContext.setThreadLimitPattern(control.threadLimitPattern());
        }

        SyncRequestTask task = new SyncRequestTask(requestContext);
        //执行任务并且获取返回的future
        Future<Map> f = threadPool.submit(task);

        Map rtn = null;
        // Wait time in milliseconds, as taken from the task.
        long timeout = task.timeout();
        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("等待服务" + serviceCode + "返回结果,等待时间：" + timeout + "毫秒");
            }
            rtn = f.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LOGGER.error("服务" + serviceCode + "等待请求结果，抛出中断异常InterruptedException", e);
            ExceptionUtils.throwCsfException(e, CsfException.Side.SERVER);
        } catch (ExecutionException e) {
            LOGGER.error("服务" + serviceCode + "等待请求结果，抛出执行异常ExecutionException", e);
            // The ExecutionException is unwrapped so the service's own exception, not the wrapper,
            // is converted.
            ExceptionUtils.throwCsfException(e.getCause(), CsfException.Side.SERVER);
        } catch (TimeoutException e) {
            boolean waitCommittingSuccess = true;
            // If the task is still committing a transaction when the wait times out, it is polled
            // every 500 ms instead of being abandoned at once.
            if (task.isCommitting()) {
                IServerControlModule cfgControl = ModuleManager.get(IServerControlModule.class);
                long waitTotalTime = cfgControl.commitWaitTimeOut();
                long perSleepTime = 500;
                // Example: a commit wait of 3000 ms gives checkNum 6; the loop stops once curIndex
                // passes 6, i.e. after up to 7 sleeps (3500 ms) if the task never finishes.
                long checkNum = waitTotalTime / perSleepTime;
                long curIndex = 0;
                StringBuilder sb = new StringBuilder();
                sb.append("服务").append(serviceCode).append("已超时,但事务正在提交，等待事务提交完毕，等待总时间")
                        .append(waitTotalTime).append("毫秒,").append("每次检查间隔").append(perSleepTime).append("毫秒");
                LOGGER.info(sb.toString());
                while (true) {
                    try {
                        Thread.sleep(perSleepTime);
                    } catch (InterruptedException e1) {
                        ExceptionUtils.throwCsfException(e1, CsfException.Side.SERVER);
                    }

                    if (task.isFinished()) {
                        rtn = task.getResult();
                        // Returning from inside the try still runs the finally block, so the task
                        // is destroyed on this path too.
                        return rtn;
                    }

                    curIndex++;
                    if (curIndex > checkNum) {
                        LOGGER.fatal("等待" + waitTotalTime + "毫秒，事务仍然没有提交完毕，不再等待，调用者将得到超时响应，但事务可能已经提交");
                        waitCommittingSuccess = false;
                        break;
                    } else {
                        if (LOGGER.isInfoEnabled()) {
                            StringBuilder sb1 = new StringBuilder();
                            sb1.append("服务").append(serviceCode).append("的事务正在提交,第").append(curIndex).append("次检查未完成，总共检查次数")
                                    .append(checkNum).append(",每次检查等待").append(perSleepTime).append("毫秒");
                            LOGGER.info(sb1.toString());
                        }
                    }
                }
            }

            CsfException timeoutExp = null;
            // The boolean from setTimeout chooses the error: false, with the commit wait not given
            // up, gives a plain timeout; otherwise the "may have committed" error carries both
            // flags.
            boolean setTimeoutCommitting = task.setTimeout(true);
            if (waitCommittingSuccess && !setTimeoutCommitting) {//事务直接超时;
                timeoutExp = new CsfException(CsfError.SERVICE_INVOKE_TIMEOUT, new Object[]{serviceCode, timeout}, e);
            } else {//事务超时，但正在提交或者已提交
                timeoutExp = new CsfException(CsfError.SERVICE_INVOKE_TIMEOUT_MAY_COMMITTED, new Object[]{serviceCode, timeout, waitCommittingSuccess, setTimeoutCommitting}, e);
            }
            // The task is marked TIMEOUT before the future is cancelled with interruption, so the
            // worker thread can see the state if it is interrupted.
            task.changeState(MuiltPoolTask.TaskState.TIMEOUT);

            f.cancel(true);

            ExceptionUtils.throwCsfException(timeoutExp, CsfException.Side.SERVER);
        } catch (Throwable other) {
            ExceptionUtils.throwCsfException(other, CsfException.Side.SERVER);
        } finally {
            // Runs on every path (result, failure, timeout or early return), so each task is
            // destroyed exactly once here.
            task.destroy();
        }

        return rtn;
    }

    /**
     * 不是第一次访问请求，在当前线程中继续处理，无需再次提交到线程池。
     *
     * @param serviceCode
     * @param requestContext
     * @return 请求结果
     * @throws CsfException
     */
    private Map handleNonFirstAccessRequest(String serviceCode, UniformContext requestContext) throws CsfException {
        // false selects the chain that runs the service directly in this thread.
        return FilterAndExecute.filterAndExecute(requestContext, false);
    }

    public void blockUtilShutdown(long timeout, TimeUnit unit) throws CsfException {
        // compareAndSet lets only the first caller shut the pool down and wait; later calls return
        // at once.
        if (shutdown.compareAndSet(false, true)) {
            threadPool.shutdown(timeout, unit);
        }
    }

    public ThreadPoolMetrics getThreadPoolMetrics() throws CsfException {
        // A snapshot of pool totals and current use, read field by field, so the values need not
        // match at a single moment.
        return new ThreadPoolMetrics().withTotalThreadNum(threadPool.getTotalThreadCount())
                .withQueueLength(threadPool.getTotalQueueSize())
                .withCurrentActiveThreadNum(threadPool.getActiveCount())
                .withCurrentUsedQueueLength(threadPool.getQueueSize());
    }

    /**
     * 线程池是否繁忙
     * @return
     * @throws CsfException
     */
    public boolean isBusy() throws CsfException {
        // Delegates to the pool's own definition of busy.
        return threadPool.isBusy();
    }
}
