/*
 * Runs request-pool tasks and caps how many tasks with the same key may execute at once. The cap
 * uses a static counter shared by every task instance. call() checks and reserves a slot,
 * delegates to the subclass's executeCall, and releases the slot afterwards. Each task also
 * carries a volatile state and a reference to its pool, which it uses only to report thread and
 * queue figures until destroy clears it.
 */
package com.ai.aif.csf.thread.pool;

import com.ai.aif.csf.common.container.Counter;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 请求线程池的任务。
 */
public class MuiltPoolTask {

    /**
     * Private constructor, since the class only groups the nested types.
     */
    private MuiltPoolTask() {
    }

    public enum TaskState {
        SUCCESS, FAILURE, TIMEOUT
    }

    public abstract static class AbstractMuiltPoolTask implements Callable<Map> {
        /**
         * 各任务键(服务编码)正在执行的任务数。
         */
        private static final Counter RUNNING = new Counter();

        private volatile TaskState state;
        private volatile MuiltThreadPool pool;

        /**
         * 执行任务。并发上限(getConcurrentLimit)为数字N时，同一任务键最多N个任务同时执行，
         * 多出的任务失败并抛出SERVICE_INVOKE_LIMIT。
         */
        @Override
        public Map call() throws Exception {
            String limit = StringUtils.trim(getConcurrentLimit());
            // A blank or non-numeric limit skips counting entirely, so the task runs without any
            // cap.
            if (StringUtils.isBlank(limit) || !StringUtils.isNumeric(limit)) {
                return executeCall();
            }
            String key = getTaskKey();
            // The check and the increment share one lock, so two tasks cannot both see a count
            // below the limit. For example, with limit "1" and one task already running, the count
            // is 1, 1 >= 1 holds, and the second task fails.
            synchronized (RUNNING) {
                if (RUNNING.get(key) >= Long.parseLong(limit)) {
                    changeState(TaskState.FAILURE);
                    throw new CsfException(CsfError.SERVICE_INVOKE_LIMIT, new Object[]{key});
                }
                RUNNING.increasment(key);
            }
            // The rejected path above never incremented, so only tasks that passed the check reach
            // this decrement. Because it sits in finally, a failing executeCall still frees its
            // slot.
            try {
                return executeCall();
            } finally {
                RUNNING.decreasment(key);
            }
        }

        protected abstract Map executeCall() throws Exception;

        public void changeState(TaskState state) {
            this.state = state;
        }

        public void setPool(MuiltThreadPool pool) {
            this.pool = pool;
        }

        /**
         * 任务结束后释放对线程池的引用。
         */
        public void destroy() {
            this.pool = null;
        }

        public int getThreadNum() {
            // Reads the volatile field once, so a concurrent destroy cannot null it between the
            // check and the call.
            MuiltThreadPool p = pool;
            return p == null ? 0 : p.getTotalThreadCount();
        }

        public int getQueueSize() {
            MuiltThreadPool p = pool;
            return p == null ? 0 : p.getTotalQueueSize();
        }

        public abstract String getTaskKey();

        public abstract String getConcurrentLimit();

        public abstract Map busi();

        public abstract Map sys();
    }
}
