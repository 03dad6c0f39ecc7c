/*
 * Lazily builds one process-wide executor and hands the same one to every caller.
 */
package com.iflytek.sdk.thread.ctl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool {

    /**
     * At least two threads: one processor gives 2, and eight give 8.
     */
    private static final int CORE_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
    private static ExecutorService sDefaultExecutor;

    private ThreadPool() {
    }

    public static synchronized ExecutorService getDefaultExecutor() {
        if (sDefaultExecutor == null) {
            // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait
            // instead of adding threads.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_SIZE, CORE_SIZE, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // Idle threads end after 30 seconds, so the pool can shrink to none.
            executor.allowCoreThreadTimeOut(true);
            sDefaultExecutor = executor;
        }
        return sDefaultExecutor;
    }
}
