/*
 * Hands request outcomes to an IResultListener, either directly on the calling thread or by
 * posting to a Handler taken from TaskRunner. Until setRunOnMainThread is called, mHandler stays
 * null and every callback runs synchronously in the caller; after that, each callback is queued on
 * the UI or background handler. A null listener drops the outcome after logging it, and the three
 * delivery methods differ only in which listener method they call.
 */
package com.iflytek.ys.core.request;

import android.os.Handler;

import com.iflytek.ys.core.resultlistener.IResultListener;
import com.iflytek.ys.core.thread.TaskRunner;
import com.iflytek.ys.core.util.log.Logging;

public class ResultDelivery<Result> {

	private static final String TAG = "ResultDelivery";

	private Handler mHandler = null;

	public ResultDelivery() {
	}

	/**
	 * 设置是否在主线程回调
	 * 
	 * @param isRunOnMainThread
	 */
	public void setRunOnMainThread(final boolean isRunOnMainThread) {
		// true selects the UI handler and false the background one; it can be called again to
		// switch, and affects only later deliveries.
		mHandler = isRunOnMainThread ? TaskRunner.getUIHandler() : TaskRunner
				.getBackHandler();
	}

	public void deliveryError(final IResultListener<Result> listener,
			final String errorCode, final String errorDetail,
			final long requestId) {
		if (listener == null) {
			Logging.d(TAG, "deliveryError()| listener is null, errorCode= "
					+ errorCode + "requestId= " + requestId);
			return;
		}

		if (mHandler == null) {
			Logging.d(TAG, "deliveryError()| setRunOnMainThread() not called");
			listener.onError(errorCode, errorDetail, requestId);
			return;
		}

		// Posting makes delivery asynchronous: this method returns before onError runs, and the
		// final arguments are captured by the Runnable.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(errorCode, errorDetail, requestId);
			}
		});
	}

	public void deliveryCancel(final IResultListener<Result> listener,
			final long requestId) {
		if (listener == null) {
			Logging.d(TAG, "deliveryCancel()| listener is null, requestId= "
					+ requestId);
			return;
		}

		if (mHandler == null) {
			Logging.d(TAG, "deliveryCancel()| setRunOnMainThread() not called");
			listener.onCancel(requestId);
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel(requestId);
			}
		});
	}

	public void deliveryResult(final IResultListener<Result> listener,
			final Result result, final long requestId) {
		if (listener == null) {
			Logging.d(TAG, "deliveryResult()| listener is null, result= "
					+ result + "requestId= " + requestId);
			return;
		}

		if (mHandler == null) {
			Logging.d(TAG, "deliveryResult()| setRunOnMainThread() not called");
			listener.onResult(result, requestId);
			return;
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(result, requestId);
			}
		});
	}
}
