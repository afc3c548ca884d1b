/*
 * Runs one service request on a business pool thread and sends the response asynchronously through
 * the response sender. The constructor fixes the time budget from the client timeout, service
 * control or the default config, minus the scan interval. executeCall checks the timeout flag,
 * binds itself to the request-handling thread, tags the thread name with the request id, runs the
 * filter chain and business call, and sends either the result or an exception response. The
 * timeout, committing and finished flags are guarded by this object's monitor, and nothing is sent
 * if the task is marked timed out when execution ends.
 */
package com.ai.aif.csf.executor.request.worker;

import com.ai.aif.csf.api.server.request.executor.IResponseSender;
import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionResponse;
import com.ai.aif.csf.common.utils.ServerNameUtils;
import com.ai.aif.csf.config.server.control.CfgServerControl;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.executor.request.handle.RequestFirstAccessThreadLocal;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.discover.InvokerDiscoverApi;
import com.ai.aif.csf.thread.pool.MuiltPoolTask;
import com.ai.appframe2.complex.service.csf.IRequestHandleThread;
import com.ai.appframe2.complex.service.csf.IRequestTask;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 异步调用服务执行类</br>
 * 说明：封装一次服务调用的上下文对象
 */

public class AsyncRequestTask extends MuiltPoolTask.AbstractMuiltPoolTask implements IRequestTask, Runnable {


    private static transient Log LOGGER = LogFactory.getLog(AsyncRequestTask.class);
    // 默认扫描线程忽略的request
    public static final AsyncRequestTask UNNEED_SCAN_TASK = new AsyncRequestTask();
    // 匹配线程名中的请求编号后缀
    private static final Pattern P = Pattern.compile("-.*");

    private final IResponseSender sender;
    private final UniformContext context;
    // 请求进入服务端的时间
    private final long requestStartTimestamp;
    // 真实的服务执行时间=server.control设置时间-扫描线程的扫描间隔
    private final long taskTimeout;


    private boolean timeout = false;

    private boolean commiting = false;

    private boolean finished = false;

    private Map result = null;

    /**
     * Builds the sentinel with a null sender and context and -1 times, so any method that reads
     * the context or sender throws NullPointerException on it.
     */
    private AsyncRequestTask() {
        this.sender = null;
        this.context = null;
        this.taskTimeout = -1;
        this.requestStartTimestamp = -1;
    }

    public AsyncRequestTask(IResponseSender responseSender, UniformContext context, long scanThreadInterval) throws CsfException {
        this.sender = responseSender;
        this.context = context;
    	// Must come after the context assignment because timeout() reads this.context; e.g. a 3000
    	// ms budget with a 500 ms scan interval leaves 2500 ms.
    	this.taskTimeout = timeout() - scanThreadInterval;
        this.requestStartTimestamp = responseSender.startStamp();
    }

    public String serviceCode() {
        return context.getServiceCode();
    }

    public String uuid() {
        return context.getRequestId();
    }

    public void send(Map m) {
        sender.send(m);
    }

    /**
     * 该服务执行时间，单位毫秒
     */
    public long taskTimeout() {
        return taskTimeout;
    }

    public long requestStartTimestamp() {
        return requestStartTimestamp;
    }

    public boolean isTimeout() {
        synchronized (this) {
            return this.timeout;
        }
    }

    /**
     * Returns true only when the task is marked timed out while a commit is in progress; clearing
     * the flag always returns false.
     */
    public boolean setTimeout(boolean flag) {
        synchronized (this) {
            timeout = flag;
            if (flag && isCommitting()) {
                // 响应丢弃，业务异常
                LOGGER.fatal("服务标记为超时，但事务正在提交；调用者将得到超时响应，但事务可能已经提交");
                return true;
            }

            return false;
        }
    }

    public boolean isCommitting() {
        synchronized (this) {
            return this.commiting;
        }
    }

    /**
     * 该标志不能由用户修改
     *
     * @param flag
     */
    public void setCommitting(boolean flag) {
        synchronized (this) {
            commiting = flag;
        }
    }

    public boolean isFinished() {
        synchronized (this) {
            return finished;
        }
    }

    public void setFinished(boolean flag) {
        synchronized (this) {
            this.finished = flag;
        }
    }

    public Map getResult() {
        return result;
    }

    @Override
    protected Map executeCall() throws Exception {
        long start = System.currentTimeMillis();
        try {
        	// A task already marked timed out sends nothing, though the finally block still marks
        	// it finished.
        	if (isTimeout()) {
        		LOGGER.fatal("在执行该任务之前就已经超时,任务直接抛弃:" +context);
        		return null;
        	}
        	long waitingTime = System.currentTimeMillis();
        	
            Thread current = Thread.currentThread();
            // A task run outside a request-handling thread, as when the pool rejects it and runs
            // it in the caller, fails with a pool-full error that the catch below turns into a
            // sent exception response.
            if (!(current instanceof IRequestHandleThread)) {
                super.changeState(MuiltPoolTask.TaskState.FAILURE);
                throw new CsfException(CsfError.SERVER_THREAD_POOL_FULL,
                        new Object[] { getThreadNum(), getQueueSize(), ServerNameUtils.getServerName() });
            }
            // 绑定线程、任务关系
            ((IRequestHandleThread) current).setRequestTask(this);

            // 重命名进行请求编号区分,便于排查问题
            changeThreadName();

            // Cleared for the business call and restored in finally, so the thread leaves with the
            // marker true whether the call succeeds or throws.
            RequestFirstAccessThreadLocal.setFirstAccess(false);
            // 进行业务处理
            result = FilterAndExecute.filterAndExecute(context, true);
            // 处理结束
            super.changeState(MuiltPoolTask.TaskState.SUCCESS);
        } catch (Throwable e) {
            super.changeState(MuiltPoolTask.TaskState.FAILURE);// 记录线程池任务执行状态
            // Any Throwable, including the pool-full error above, becomes the result map, so the
            // caller gets an error response rather than no reply.
            result = ExceptionResponse.constructExceptionResponse(e, context.getServiceCode(), context.getRequestId());
            LOGGER.error("业务执行线程抛出异常:" + result);
        } finally {
            // 真实请求执行结束
            setFinished(true);
            RequestFirstAccessThreadLocal.setFirstAccess(true);
        }
        
      // Checked again because the flag may be set while the business call runs; a late result is
      // only logged with its elapsed time.
      if (!isTimeout()) {
      	sender.send(result);
       } else {
        	LOGGER.error("请求执行结束，但请求已经超时,请求耗时:"+(System.currentTimeMillis()-start)+",请求id:"+context.getRequestId());
       }

        return null;
    }

    /**
     * 获取该服务执行时间
     *
     * @return
     */
    public long timeout() throws CsfException {
        // 当客户端传递了超时时间，使用客户端超时时间
        if (this.context.getTimeoutByClient() != -1) {
            // A client value of -1 means unset; any other value, 0 included, is returned
            // unchanged.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("客户端传递了超时时间，使用客户端传递的超时时间控制服务超时时间，服务执行超时时间将设置为"
                		+ this.context.getTimeoutByClient() + "毫秒");
            }
            return this.context.getTimeoutByClient();
        }

        // With no client timeout, non-development mode uses the backend timeout looked up for this
        // service code and version, and development mode uses the configured default.
        if (!context.isDevelopPattern()) {
            InvokerDiscoverApi discover = ModuleManager.get(InvokerDiscoverApi.class);
            return discover.lookSysContrl(context.getServiceCode(),context.getVersion()).BackendTimeout();
        } else {
            CfgServerControl cfg = XConfig.get(CfgServerControl.class);
            return cfg.defaultTimeout();
        }
    }

    /**
     * 将请求编号追加到当前线程名中
     */
    private void changeThreadName() {
        Thread current = Thread.currentThread();
        String currentName = current.getName();
        String replacement = "-" + context.getRequestId();
        String newName = currentName;
        // The match runs from the first hyphen to the end, so a name T1 becomes T1-abc for request
        // abc and then T1-xyz for request xyz, instead of growing.
        Matcher m = P.matcher(currentName);
        if (m.find()) {
            newName = m.replaceFirst(replacement);
        } else {
            newName = newName + replacement;
        }
        current.setName(newName);
    }

    @Override
    public String getTaskKey() {
        return context.getServiceCode();
    }

    @Override
    public String getConcurrentLimit() {
        return context.getThreadLimitPattern();
    }

    @Override
    public Map busi() {
        return context.getBusinessParams();
    }

    @Override
    public Map sys() {
        return context.getSystemParams();
    }

	@Override
	public void run() {
		// Exceptions from the base call are printed and not rethrown.
		try {
			super.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
