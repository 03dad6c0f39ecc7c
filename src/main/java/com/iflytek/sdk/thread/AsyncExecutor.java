/*
 * Runs a task on the shared default pool of ThreadPool.
 */
package com.iflytek.sdk.thread;

import com.iflytek.sdk.thread.ctl.ThreadPool;

public final class AsyncExecutor {

    private AsyncExecutor() {
    }

    public static void execute(Runnable runnable) {
        ThreadPool.getDefaultExecutor().execute(runnable);
    }
}
