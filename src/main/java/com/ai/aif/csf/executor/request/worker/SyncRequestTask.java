/*
 * Runs one synchronous service request on a pooled worker thread and keeps its result map plus
 * three flags (timeout, committing, finished) that other threads read and write under the task's
 * own monitor. executeCall drops the request if it was marked timed out before it started.
 * Otherwise it requires an IRequestHandleThread, binds itself to that thread, tags the thread name
 * with the request id and clears the first-access flag so nested local calls stay on this thread.
 * It then runs the filter chain and turns any Throwable into an exception response map. timeout()
 * supplies the execution limit, preferring the client's value over routed or default
 * configuration.
 */
package com.ai.aif.csf.executor.request.worker;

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

public class SyncRequestTask extends MuiltPoolTask.AbstractMuiltPoolTask implements IRequestTask {

    private static transient Log LOGGER = LogFactory.getLog(SyncRequestTask.class);
    /**
     * Matches from the first hyphen to the end of a thread name, so the request id replaces any
     * earlier suffix: "worker-12" with id "abc" becomes "worker-abc", while "worker" becomes
     * "worker-abc".
     */
    private static final Pattern P = Pattern.compile("-.*");
    private UniformContext context = null;
    /**
     * Read and written only inside synchronized(this) blocks, because the worker and the thread
     * that enforces the time limit touch these flags concurrently.
     */
    private boolean timeout = false;
    private boolean commiting = false;
    private boolean finished = false;
    /**
     * Stays null when the task is dropped for timing out before it ran.
     */
    private Map result = null;

    public SyncRequestTask(UniformContext context) {
        this.context = context;
    }

    public boolean isTimeout() {
        synchronized (this) {
            return timeout;
        }
    }

    /**
     * Returns true only when the task is marked timed out while a commit is in progress, so the
     * caller can tell the timeout reply may hide a committed transaction; the nested isCommitting
     * call takes the same monitor again, which Java allows.
     */
    public boolean setTimeout(boolean flag) {
        synchronized (this) {
            timeout = flag;
            if (flag && isCommitting()) {
                LOGGER.fatal("服务标记为超时，但事务正在提交；调用者将得到超时响应，但事务可能已经提交");
                return true;
            }

            return false;
        }
    }

    public boolean isCommitting() {
        synchronized (this) {
            return commiting;
        }
    }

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
            finished = flag;
        }
    }

    public Map getResult() {
        return result;
    }

    private void changeThreadName() {
        Thread current = Thread.currentThread();
        String currentName = current.getName();
        String replacement = "-" + context.getRequestId();
        String newName = currentName;
        Matcher m = P.matcher(currentName);
        if (m.find()) {
            newName = m.replaceFirst(replacement);
        } else {
            newName = newName + replacement;
        }
        current.setName(newName);
    }

    protected Map executeCall() throws Exception {
        // This branch changes neither the task state nor the finished flag and gives a null
        // result.
        if (this.isTimeout()) {
            LOGGER.fatal("在执行该任务之前就已经超时," +
                            "任务直接抛弃:" + context
            );
            return null;
        } else {
            long startTime = System.currentTimeMillis();
            Thread current = Thread.currentThread();
            // Any other thread type is treated as a pool rejection: the state becomes FAILURE and
            // the error carries thread count, queue size and server name.
            if (current instanceof IRequestHandleThread) {
                ((IRequestHandleThread) current).setRequestTask(this);
                changeThreadName();
                // With this false, ThreadPoolDecider runs nested LOCAL calls inline on this
                // thread; the finally block sets it back to true before the thread serves another
                // request.
                RequestFirstAccessThreadLocal.setFirstAccess(false);
                try {
                    this.result = FilterAndExecute.filterAndExecute(context, true);
                    super.changeState(MuiltPoolTask.TaskState.SUCCESS);
                } catch (Throwable e) {
                    super.changeState(MuiltPoolTask.TaskState.FAILURE);
                    this.result = ExceptionResponse.constructExceptionResponse(e, context.getServiceCode(), context.getRequestId());
                    LOGGER.error("业务执行线程抛出异常:" + result);
                } finally {
                    // Set in finally so the flag is raised on both success and failure.
                    this.setFinished(true);
                    RequestFirstAccessThreadLocal.setFirstAccess(true);
                }
                // Elapsed time is only computed when debug logging is on, and only runs longer
                // than 1000 ms are logged.
                if (LOGGER.isDebugEnabled()) {
                    long costTime = System.currentTimeMillis() - startTime;
                    if (costTime > 1000) {
                        LOGGER.debug("服务:" + context.getServiceCode() + "线程耗时大于一秒  :" + costTime + "ms");
                    }
                }
                return result;
            } else {
                super.changeState(MuiltPoolTask.TaskState.FAILURE);
                throw new CsfException(CsfError.SERVER_THREAD_POOL_FULL, new Object[]{
                        Integer.valueOf(getThreadNum()),
                        Integer.valueOf(getQueueSize()),
                        ServerNameUtils.getServerName()});
            }
        }
    }

    public long timeout() throws CsfException {
        //返回客户端传递过来的超时时间
        if (context.getTimeoutByClient() != -1) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("客户端传递了超时时间，使用客户端传递的超时时间控制服务超时时间，服务执行超时时间将设置为" + context.getTimeoutByClient() + "毫秒");
            }
            return context.getTimeoutByClient();
        }
        // Outside develop mode the backend timeout comes from the router's control data for this
        // service code and version; in develop mode the local CfgServerControl default is used.
        if (!context.isDevelopPattern()) {
            InvokerDiscoverApi discover = ModuleManager.get(InvokerDiscoverApi.class);
            return discover.lookSysContrl(context.getServiceCode(), context.getVersion()).BackendTimeout();
        } else {
            CfgServerControl cfg = XConfig.get(CfgServerControl.class);
            return cfg.defaultTimeout();
        }

    }

    public String getTaskKey() {
        return context.getServiceCode();
    }

    public String getConcurrentLimit() {
        return context.getThreadLimitPattern();
    }

    public Map busi() {
        return context.getBusinessParams();
    }

    public Map sys() {
        return context.getSystemParams();
    }
}
