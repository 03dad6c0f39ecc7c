/*
 * Sends one login request at a time through a lazily created AnonyLoginRequestHelper and passes
 * its outcome to listeners. A caller's one-shot listener joins mTmpListeners even while a request
 * is running, so callers who overlap share the single in-flight request and its id. Results and
 * errors go first to every permanent listener and then to the one-shot listeners, which are then
 * cleared. mResultListener resets mRequestId to -1 after each outcome, so the next call sends a
 * fresh request.
 */
package com.iflytek.ys.core.anonylogin;

import android.content.Context;

import com.iflytek.ys.core.resultlistener.IResultListener;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.xml.XmlElement;
import com.iflytek.ys.core.util.xml.XmlUtils;

import java.util.concurrent.CopyOnWriteArrayList;

class AnonyLoginImpl implements IAnonyLogin {

	private static final String TAG = "AnonyLoginImpl";

	private AnonyLoginRequestHelper mRequestHelper;
	private final Context mContext;
	/**
	 * One-shot listeners, emptied after each result or error; copy-on-write lists let a callback
	 * add or remove listeners while another loop is iterating.
	 */
	private CopyOnWriteArrayList<IResultListener<AnonyLoginInfo>> mTmpListeners = new CopyOnWriteArrayList<IResultListener<AnonyLoginInfo>>();
	private CopyOnWriteArrayList<IResultListener<AnonyLoginInfo>> mPermanentListeners = new CopyOnWriteArrayList<IResultListener<AnonyLoginInfo>>();
	/**
	 * Id of the in-flight request, or -1 when idle; any positive value makes request() join the
	 * running request instead of sending a new one.
	 */
	private long mRequestId = -1;

	AnonyLoginImpl(Context context) {
		// Keeps the application context, since this object lives as a process-wide singleton.
		mContext = context.getApplicationContext();
	}

	@Override
	public long request(String url, XmlElement request,
			IResultListener<AnonyLoginInfo> listener) {
		if (listener != null) {
			mTmpListeners.add(listener);
		}

		// The listener was queued above, so returning early still delivers the running request's
		// outcome to it.
		if (mRequestId > 0) {
			Logging.d(TAG, "request()| isRequesting, wait for result back");
			return mRequestId;
		}
		if (mRequestHelper == null) {
			mRequestHelper = new AnonyLoginRequestHelper(mContext);
		}

		/** add the "cmd" node to xml element */
		XmlElement node = XmlUtils.getSubNode(request, "cmd");
		// Any cmd value the caller set is replaced, and the caller's own element is changed.
		if (node == null) {
			XmlUtils.addSubNode(request, "cmd", AnonyConstant.ANONY_LOGIN);
		} else {
			node.setValue(AnonyConstant.ANONY_LOGIN);
		}
		// The helper may hand back the id of a request it already has in flight rather than
		// starting a new one.
		mRequestId = mRequestHelper
				.sendRequest(url, request, mResultListener);

		return mRequestId;
	}

	@Override
	public void registerListener(IResultListener<AnonyLoginInfo> listener) {
		if (listener != null) {
			mPermanentListeners.add(listener);
		}
	}

	@Override
	public void unregisterListener(IResultListener<AnonyLoginInfo> listener) {
		if (listener != null) {
			mPermanentListeners.remove(listener);
		}
	}

	private void notifyResult(AnonyLoginInfo info) {
		for (IResultListener<AnonyLoginInfo> listener : mPermanentListeners) {
			// mRequestId still holds the finished request's id here, because mResultListener
			// resets it only after notifying.
			listener.onResult(info, mRequestId);
		}
		for (IResultListener<AnonyLoginInfo> listener : mTmpListeners) {
			listener.onResult(info, mRequestId);
		}
		// Permanent listeners stay until unregistered, while one-shot ones end here.
		mTmpListeners.clear();
	}

	private void notifyError(String error, String desc) {
		for (IResultListener<AnonyLoginInfo> listener : mPermanentListeners) {
			listener.onError(error, desc, mRequestId);
		}
		for (IResultListener<AnonyLoginInfo> listener : mTmpListeners) {
			listener.onError(error, desc, mRequestId);
		}
		mTmpListeners.clear();
	}

	private IResultListener<AnonyLoginInfo> mResultListener = new IResultListener<AnonyLoginInfo>() {
		@Override
		public void onResult(AnonyLoginInfo result, long id) {
			Logging.d(TAG, "onResult()| result= " + result + " id= " + id);
			if (result != null) {
				notifyResult(result);
			} else {
				// A null result reaches listeners as an error with code 801706 and an empty
				// description.
				notifyError("801706", "");
			}

			/** reset the request id */
			mRequestId = -1;
		}

		@Override
		public void onError(String error, String desc, long id) {
			Logging.d(TAG, "onError errorCode = " + error + " id = " + id);
			notifyError(error, desc);
			/** reset the request id */
			mRequestId = -1;
		}

		@Override
		public void onCancel(long id) {
			/** reset the request id */
			mRequestId = -1;
		}
	};
}
