/*
 * Runnable posted by TaskQueue to drain its queues on the writer thread. Any Throwable from
 * dequeue is caught and logged in debug, so it never reaches the looper.
 */
package com.iflytek.mobileapm.agent.control;

import com.iflytek.common.util.log.Logging;

/**
 * 执行TaskQueue的出队处理
 */
final class DequeueTask implements Runnable {

    @Override
    public final void run() {
        try {
            TaskQueue.dequeue();
        } catch (Throwable e) {
            if (Logging.isDebugLogging()) {
                Logging.e("mobileapm_TaskQueue", "TaskQueue.dequeue error", e);
            }
        }
    }
}
