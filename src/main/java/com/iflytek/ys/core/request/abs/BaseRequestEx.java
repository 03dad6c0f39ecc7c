/*
 * Splits request building into steps: preHandleParam wraps the caller's param, packBaseParam adds
 * common fields, and getReadyBytes serializes the result. Response handling runs doFinalReverse
 * and then getFinalResult. The packed param is kept in mRequestParam, so the URL hooks that run
 * after generateRequest can read it.
 */
package com.iflytek.ys.core.request.abs;

import com.iflytek.ys.core.request.http.IHttpRequest;
import com.iflytek.ys.core.util.log.Logging;

public abstract class BaseRequestEx<Param, WrappedParam, Result> extends
		BaseRequest<Param, Result> {

	protected WrappedParam mRequestParam;

	@Override
	protected byte[] generateRequest(Param param, IHttpRequest request)
			throws Exception {
		WrappedParam requestParam = preHandleParam(param);
		if (Logging.isDebugLogging()) {
			Logging.d(getTag(), "request customParam = " + requestParam);
		}
		// Stored before serialization so the URL handlers in subclasses see the same packed object
		// that was sent.
		mRequestParam = packBaseParam(requestParam);
		if (Logging.isDebugLogging()) {
			Logging.d(getTag(), "final customParam = " + mRequestParam);
		}
		return getReadyBytes(mRequestParam);
	}

	protected WrappedParam preHandleParam(final Param customParam)
			throws Exception {
		// This default only holds when Param and WrappedParam are the same type at runtime; layers
		// whose types differ override it.
		return (WrappedParam) customParam;
	}

	protected abstract byte[] getReadyBytes(final WrappedParam finalParam)
			throws Exception;

	protected WrappedParam packBaseParam(final WrappedParam finalParam)
			throws Exception {
		return finalParam;
	}

	protected byte[] doFinalReverse(byte[] readyData) throws Exception {
		return readyData;
	}

	@Override
	protected Result postHandle(byte[] result, IHttpRequest request)
			throws Exception {
		// The reverse step, such as decryption, runs on the raw bytes before they are parsed.
		return getFinalResult(doFinalReverse(result));
	}

	protected abstract Result getFinalResult(byte[] readyData) throws Exception;
}
