/*
 * Lets a pluggable IHeaderHandler supply extra HTTP headers for each request. The headers are
 * computed from the generated URL, the request timestamp and the body bytes before
 * transformRequest runs. BaseRequest merges the returned map into its own headers, so handler
 * entries overwrite same-named ones set earlier.
 */
package com.iflytek.ys.core.request.abs;

import com.iflytek.ys.core.request.header.IHeaderHandler;
import com.iflytek.ys.core.request.http.IHttpRequest;

import java.util.Map;

public abstract class AbsWrapHeaderRequest<Param, WrappedParam, Result> extends
		AbsEncryptRequest<Param, WrappedParam, Result> {

	private IHeaderHandler mHeaderHandler;

	/**
	 * 设置自定义请求HEADER处理接口类
	 * 
	 * @param headerHandler
	 */
	public void setHeaderHandler(IHeaderHandler headerHandler) {
		this.mHeaderHandler = headerHandler;
	}

	@Override
	protected Map<String, String> generateHeader(final String url,
			final byte[] data, final IHttpRequest request) {
		// No handler means only headers set through BaseRequest's setters are sent.
		return mHeaderHandler == null ? null : mHeaderHandler.generateHeader(
				url, mRequestTimeStamp, data, request);
	}

}
