/*
 * Gives one process-wide executor for asynchronous requests, reached through getInstance.
 */
package com.iflytek.drip.driphttpsdk.core;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs the asynchronous requests on a small pool. */
public class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    /**
     * Runs at most four threads; the unbounded queue makes extra tasks wait in order instead of
     * being rejected.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private ThreadPoolManager() {
        // Lets even the four core threads end after 30 idle seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execte(FutureTask task) throws InterruptedException {
        executor.execute(task);
    }
}
