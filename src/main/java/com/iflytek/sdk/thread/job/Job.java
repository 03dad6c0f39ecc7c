/*
 * Wraps a FutureTask so an optional callback hears when the task starts, when it is cancelled and
 * what result it produces.
 */
package com.iflytek.sdk.thread.job;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class Job<T> extends FutureTask<T> {
    private ProcessCallback callback;

    public Job(ProcessCallback cb, Callable<T> callable) {
        super(callable);
        this.callback = cb;
    }

    public Job(ProcessCallback cb, Runnable runnable, T result) {
        super(runnable, result);
        this.callback = cb;
    }

    @Override
    public void run() {
        if (this.callback != null) {
            // Fires on the running thread before the wrapped work begins.
            this.callback.onStart();
        }
        super.run();

    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean b = super.cancel(mayInterruptIfRunning);
        if (this.callback != null) {
            this.callback.onCancel();
        }
        return b;
    }

    @Override
    protected void done() {
        // FutureTask calls done() on normal completion, failure and cancellation alike. get()
        // throws for the last two, and those exceptions are swallowed, so onResult fires only for
        // a normal result.
        try {
            if (this.callback != null) {
                T result = get();
                this.callback.onResult(result);
            }
        } catch (InterruptedException | ExecutionException | CancellationException ignored) {
        }
    }
}
