/*
 * Adapts the request pipeline to protobuf-style messages held in an IPBRequest wrapper.
 * preHandleParam gets a fresh wrapper from newPBRequest and stores the caller's param,
 * packBaseParam adds the base block, toByteArray logs and serializes it, and the parent parses the
 * response into the class given to the constructor. URL generation and rewriting go through
 * mUrlHandler with the request timestamp and the wrapped param. The protocol version is only
 * stored and reported; nothing here changes the body based on it.
 */
package com.iflytek.ys.core.request;

import com.iflytek.ys.core.request.abs.AbsPbRequest;
import com.iflytek.ys.core.request.http.IHttpRequest;
import com.iflytek.ys.core.request.interfaces.IOSSPRequestAction;
import com.iflytek.ys.core.request.pbinterfaces.IPBRequest;
import com.iflytek.ys.core.request.urlhandle.DefaultUrlHandler;
import com.iflytek.ys.core.request.urlhandle.IUrlHandler;
import com.iflytek.ys.core.util.log.Logging;

public abstract class CommonOSSPProtoRequest<BASE, PARAM, RESULT>
		extends
		AbsPbRequest<PARAM, IPBRequest<BASE, PARAM>, RESULT>
		implements
		IOSSPRequestAction<BASE> {

	/**
	 * When set to null, both URL steps return their input URL unchanged.
	 */
	private IUrlHandler<IPBRequest<BASE, PARAM>> mUrlHandler = new DefaultUrlHandler<IPBRequest<BASE, PARAM>>();

	private String mProtocolVersion = "1.0";

	public CommonOSSPProtoRequest(final Class<RESULT> resultClz) {
		super(resultClz);
	}

	/**
	 * 设置URL处理接口类
	 * 
	 * @param urlHandler
	 */
	public void setUrlHandler(
			final IUrlHandler<IPBRequest<BASE, PARAM>> urlHandler) {
		this.mUrlHandler = urlHandler;
	}

	@Override
	protected IPBRequest<BASE, PARAM> preHandleParam(final PARAM customParam)
			throws Exception {
		// A new wrapper is built for each request; setParam is called on it directly, so
		// newPBRequest has to return an instance.
		final IPBRequest<BASE, PARAM> finalParam = newPBRequest();
		finalParam.setParam(customParam);
		return finalParam;
	}

	@Override
	protected String generateRequestUrl(final String url, final byte[] data,
			final IHttpRequest request) throws Exception {
		String generatedUrl = url;
		if (mUrlHandler != null) {
			generatedUrl = mUrlHandler.generateRequestUrl(url, data,
					mRequestTimeStamp, mRequestParam, this);
		}
		return generatedUrl;
	}

	@Override
	protected String transformRequestUrl(final String generateUrl,
			final String url, final byte[] data, final IHttpRequest request)
			throws Exception {
		String transformUrl = generateUrl;
		if (mUrlHandler != null) {
			transformUrl = mUrlHandler.transformRequestUrl(generateUrl, url,
					data, mRequestTimeStamp, mRequestParam, this);
		}
		return transformUrl;
	}

	/**
	 * 子类实现，创建IPBRequest对应的子类
	 * 
	 * @return 新的IPBRequest实例
	 */
	protected abstract IPBRequest<BASE, PARAM> newPBRequest();

	@Override
	protected IPBRequest<BASE, PARAM> packBaseParam(
			final IPBRequest<BASE, PARAM> finalParam) throws Exception {
		// Whatever setBase returns becomes mRequestParam and is what gets serialized and passed to
		// the URL handler.
		return finalParam.setBase(getBaseParam());
	}

	@Override
	protected byte[] toByteArray(final IPBRequest<BASE, PARAM> finalParam) {
		// This log line runs without the isDebugLogging check, so toPrintable is evaluated on
		// every request.
		Logging.d(getTag(), "requestLog = " + finalParam.toPrintable());
		return finalParam.toByteArray();
	}

	/**
	 * 设置协议版本，默认1.0<br>
	 * 目前可取值1.0或2.0
	 * 
	 * @param protocolVersion
	 */
	public void setProtocolVersion(final String protocolVersion) {
		if (protocolVersion != null) {
			mProtocolVersion = protocolVersion;
		}
	}

	@Override
	public String getProtocolVersion() {
		return mProtocolVersion;
	}

}
