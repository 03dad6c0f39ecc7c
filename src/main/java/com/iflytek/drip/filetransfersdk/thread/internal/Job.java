/*
 * Wraps a Callable or Runnable as a FutureTask that reports to an optional ProcessCallback:
 * onStart before the body runs, onCancel after any cancel attempt, and onResult with the value
 * from get once the task completes normally.
 */
package com.iflytek.drip.filetransfersdk.thread.internal;

import com.iflytek.drip.filetransfersdk.thread.interfaces.ProcessCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class Job<T> extends FutureTask<T> {

	private ProcessCallback callback;

	public Job(ProcessCallback callback, Callable<T> callable) {
		super(callable);
		this.callback = callback;
	}

	public Job(ProcessCallback callback, Runnable runnable, T result) {
		super(runnable, result);
		this.callback = callback;
	}

	@Override
	public void run() {
		// Fires before super.run, so onStart is reported even when the task was already cancelled
		// and the body does not run.
		if (this.callback != null) {
			this.callback.onStart();
		}
		super.run();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// onCancel follows regardless of ret, including when the task had already finished and
		// nothing was cancelled.
		boolean ret = super.cancel(mayInterruptIfRunning);

		if (this.callback != null) {
			this.callback.onCancel();
		}

		return ret;
	}

	@Override
	protected void done() {
		// After a cancel, get throws CancellationException, which this catch also handles;
		// onResult only runs on normal completion.
		try {
			if (this.callback != null) {
				T result = get();
				this.callback.onResult(result);
			}
		} catch (InterruptedException | ExecutionException | CancellationException e) {
			return;
		}
	}

}
