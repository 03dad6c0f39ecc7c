/*
 * Runs one HTTP request and routes its outcome to a listener. startRequest checks
 * preHandleStartRequest, builds the body with generateRequest, derives the URL, merges headers,
 * transforms body and URL, and issues a GET or POST on a new DripHttpRequest. That request reports
 * back through the IHttpResultListener methods here. Every outcome goes through ResultDelivery, so
 * callbacks run directly or on a chosen thread. The hooks default to pass-through and are
 * overridden by subclasses.
 */
package com.iflytek.ys.core.request.abs;

import com.iflytek.ys.core.request.ResultDelivery;
import com.iflytek.ys.core.request.http.IHttpRequest;
import com.iflytek.ys.core.request.http.IHttpResultListener;
import com.iflytek.ys.core.request.http.impl.DripHttpRequest;
import com.iflytek.ys.core.resultlistener.IResultListener;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<PARAM, RESULT> implements
		IHttpResultListener {

	protected static final String REQUEST_CHARSET = "utf-8";

	/**
	 * With no listener, onResult returns before parsing and errors or cancels are only logged.
	 */
	private IResultListener<RESULT> mListener;

	private IHttpRequest mRequest = null;

	private boolean mCanceled = false;

	/**
	 * Headers build up from the setters, generated headers and repeated startRequest calls;
	 * nothing here removes an entry.
	 */
	private Map<String, String> mHeaderMap = new HashMap<String, String>();

	/**
	 * Returned and delivered when the pre-check fails, and used for a cancel with no started
	 * request.
	 */
	private final static long DEFAULT_REQUEST_ID = -1;

	/**
	 * Returned to the caller when building or sending throws; the error callback itself carries
	 * the real request id.
	 */
	private static final long ERROR_REQUEST_ID = -10000;

	private final ResultDelivery<RESULT> mResultDelivery = new ResultDelivery<RESULT>();

	/** 请求时间戳，默认值为当前时间 */
	protected long mRequestTimeStamp = System.currentTimeMillis();

	/**
	 * 设置请求监听
	 * 
	 * @param listener
	 */
	public void setRequestListener(IResultListener<RESULT> listener) {
		mListener = listener;
	}

	/**
	 * 设置结果回调是否在主线程<br>
	 * 未设置时在当前线程直接回调
	 * 
	 * @param deliverResultOnMainThread
	 */
	public void setDeliverResultOnMainThread(
			final boolean deliverResultOnMainThread) {
		// Only deliveries made after this call use the chosen thread.
		mResultDelivery.setRunOnMainThread(deliverResultOnMainThread);
	}

	/**
	 * 设置HTTP HEADER中的Content-Type
	 * 
	 * @param contentType
	 */
	public void setHeaderContentType(final String contentType) {
		if (contentType != null) {
			mHeaderMap.put("Content-Type", contentType);
		}
	}

	/**
	 * 设置HEADER
	 * 
	 * @param headers
	 */
	public void setHeaders(final Map<String, String> headers) {
		if (headers != null) {
			mHeaderMap.putAll(headers);
		}
	}

	public void addHeader(final String key, final String value) {
		// An empty key or value is ignored without any error.
		if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
			return;
		}
		mHeaderMap.put(key, value);
	}

	public long startRequest(final int type, final String url, final PARAM param) {
		return startRequest(type, url, param, false);
	}

	/**
	 * 发起请求
	 * 
	 * @param type
	 * @param url
	 * @param param
	 * @param isGet
	 * @return 请求id
	 */
	public long startRequest(final int type, final String url,
			final PARAM param, final boolean isGet) {
		long requestId = DEFAULT_REQUEST_ID;

		final String preCheckResultCode = preHandleStartRequest(type, url,
				param, isGet);
		// Example: a subclass returning "801702" gets that code delivered as an error with id -1,
		// and no HTTP object is created.
		if (!"000000".equals(preCheckResultCode)) {
			if (Logging.isDebugLogging()) {
				Logging.d(getTag(),
						"startRequest()| check failed, not begin request");
			}
			mResultDelivery.deliveryError(mListener, preCheckResultCode,
					"check failed, not begin request", DEFAULT_REQUEST_ID);
			return requestId;
		}

		if (Logging.isDebugLogging()) {
			Logging.d(getTag(), "type= " + type + " url = '" + url
					+ "' custom customParam = " + param + " isGet= " + isGet);
		}

		// A new HTTP object is made on each call; mRequest then points to the latest one, which is
		// what cancel acts on.
		mRequest = new DripHttpRequest();
		mRequest.setOnHttpRequestListener(this);

		try {
			// Order matters: the URL and header hooks see the body before transformRequest changes
			// it, while transformRequestUrl and the send see the transformed bytes.
			byte[] readyData = generateRequest(param, mRequest);
			String generateUrl = generateRequestUrl(url, readyData, mRequest);
			Map<String, String> headerMap = generateHeader(generateUrl,
					readyData, mRequest);
			if (headerMap != null) {
				// Generated headers overwrite same-named ones set through the setters.
				mHeaderMap.putAll(headerMap);
			}

			final byte[] transBytes = transformRequest(readyData);

			final String transUrl = transformRequestUrl(generateUrl, url,
					transBytes, mRequest);

			// 此处headers会使用generateHeaders的返回值，若需要可修改generateHeaders的返回值
			mRequest.setHeaders(mHeaderMap);

			// The id is read before sending, so the caller can match it with ids in later
			// callbacks.
			requestId = mRequest.getId();

			if (Logging.isDebugLogging()) {
				Logging.d(getTag(), "startRequest()| url = " + transUrl
						+ " request id= " + requestId + " data.len= "
						+ (transBytes == null ? 0 : transBytes.length)
						+ "headers= " + mHeaderMap);
			}

			if (isGet) {
				mRequest.get(transUrl);
			} else {
				mRequest.post(transUrl, transBytes);
			}
		} catch (final Exception e) {
			if (Logging.isDebugLogging()) {
				Logging.d(getTag(), "startRequest()| error happened", e);
			}
			// mRequest was assigned before the try, so its id is available here.
			mResultDelivery.deliveryError(mListener,
					"801701", e.toString(),
					mRequest.getId());

			requestId = ERROR_REQUEST_ID;
		}

		return requestId;
	}

	/**
	 * Returning null means only headers set through the setters are sent.
	 */
	protected Map<String, String> generateHeader(String transUrl, byte[] bytes,
			IHttpRequest request) {
		return null;
	};

	/**
	 * Returning "000000" lets the request go ahead; any other value becomes the error code passed
	 * to the listener.
	 */
	protected String preHandleStartRequest(final int type, final String url,
			final PARAM param, final boolean isGet) {
		return "000000";
	}

	/**
	 * 生成请求对象
	 * 
	 * @param customParam
	 * @param request
	 * @return 请求数据
	 */
	protected abstract byte[] generateRequest(final PARAM customParam,
			final IHttpRequest request) throws Exception;

	/**
	 * 取消请求
	 */
	public void cancel() {
		// The flag is only recorded and exposed through isCanceled; delivery in this class does
		// not check it.
		mCanceled = true;

		long requestId = DEFAULT_REQUEST_ID;
		if (mRequest != null) {
			requestId = mRequest.getId();
			mRequest.cancel();
		}
		// A cancel callback is delivered even if no request was started, then with id -1.
		mResultDelivery.deliveryCancel(mListener, requestId);
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	@Override
	public void onError(final String errorCode, final String errorDetail,
			final IHttpRequest request) {
		if (Logging.isDebugLogging()) {
			Logging.d(getTag(), "onError()| errorCode = " + errorCode
					+ ", errorDetail = " + errorDetail + ", requestId = "
					+ request.getId());
		}
		// Example: "000000" or null become "-1", while any other code such as "500" is passed
		// through unchanged.
		String finalErrorCode = !"000000".equals(errorCode)
				&& errorCode != null ? errorCode
				: "-1";
		mResultDelivery.deliveryError(mListener, finalErrorCode, errorDetail,
				request.getId());
	}

	@Override
	public void onRequestEnd(IHttpRequest request) {
		if (Logging.isDebugLogging()) {
			Logging.d(getTag(), "onRequestEnd");
		}
	}

	@Override
	public void onResponseStart(IHttpRequest request) {
		if (Logging.isDebugLogging()) {
			Logging.d(getTag(), "onResponseStart");
		}
	}

	@Override
	public void onResult(final byte[] result, final IHttpRequest request) {
		if (mListener == null) {
			if (Logging.isDebugLogging()) {
				Logging.d(getTag(), "onResult()| mListener is null");
			}
			return;
		}

		// An empty body and a null parse result both become "801706"; an exception while parsing
		// becomes "801710" with the exception text.
		if (result == null || result.length == 0) {
			mResultDelivery.deliveryError(mListener,
					"801706", "data is emty",
					request.getId());
		} else {
			try {
				final RESULT resultObject = postHandle(result, request);

				if (resultObject == null) {
					mResultDelivery.deliveryError(mListener,
							"801706",
							"data is null", request.getId());
				} else {
					mResultDelivery.deliveryResult(mListener, resultObject,
							request.getId());
				}
			} catch (final Exception e) {
				if (Logging.isDebugLogging()) {
					Logging.d(getTag(), "onResult() error happened", e);
				}
				mResultDelivery.deliveryError(mListener,
						"801710", e.toString(),
						request.getId());
			}
		}
	}

	/**
	 * 生成请求URL
	 * 
	 * @param url
	 * @param readyData
	 * @param request
	 * @return 请求URL
	 * @throws Exception
	 */
	protected String generateRequestUrl(final String url,
			final byte[] readyData, final IHttpRequest request)
			throws Exception {
		return url;
	}

	/**
	 * 转换请求数据，如加密请求数据
	 * 
	 * @param readyData
	 * @return 转换后的请求数据
	 * @throws Exception
	 */
	protected byte[] transformRequest(final byte[] readyData) throws Exception {
		return readyData;
	}

	/**
	 * 最终请求地址处理
	 * 
	 * @param readyUrl
	 * @param originUrl
	 * @param transBytes
	 * @param request
	 * @throws Exception
	 */
	protected String transformRequestUrl(String readyUrl,
			String originUrl, byte[] transBytes, IHttpRequest request)
			throws Exception {
		return readyUrl;
	}

	/**
	 * 后置处理
	 * 
	 * @param result
	 * @param request
	 * @return 解析后的结果
	 * @throws Exception
	 */
	protected abstract RESULT postHandle(final byte[] result,
			final IHttpRequest request) throws Exception;

	protected abstract String getTag();
}
