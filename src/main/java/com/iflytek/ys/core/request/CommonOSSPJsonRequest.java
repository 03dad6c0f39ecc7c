/*
 * Builds JSON request bodies for a command-based protocol and hands URL construction to a
 * pluggable handler. packBaseParam puts the command from getCmd, the block from getBaseParam and
 * the optional custom param into one object; under protocol version "1.0" that object is nested
 * under a "request" key, otherwise it is returned bare. Both URL steps pass through mUrlHandler,
 * which also receives the request timestamp and the wrapped param stored earlier in the same
 * request.
 */
package com.iflytek.ys.core.request;

import com.iflytek.ys.core.request.abs.AbsJsonRequest;
import com.iflytek.ys.core.request.http.IHttpRequest;
import com.iflytek.ys.core.request.interfaces.IOSSPRequestAction;
import com.iflytek.ys.core.request.urlhandle.DefaultUrlHandler;
import com.iflytek.ys.core.request.urlhandle.IUrlHandler;
import com.iflytek.ys.core.util.log.Logging;

import org.json.JSONObject;

public abstract class CommonOSSPJsonRequest extends AbsJsonRequest implements
		IOSSPRequestAction<JSONObject> {

	public static final String PROTOCOL_VERSION_2_0 = "2.0";
	public static final String PROTOCOL_VERSION_1_0 = "1.0";

	/**
	 * Replaced through setUrlHandler; when it is null both URL steps return their input URL
	 * unchanged.
	 */
	private IUrlHandler<JSONObject> mUrlHandler = new DefaultUrlHandler<JSONObject>();

	private String mProtocolVersion = PROTOCOL_VERSION_1_0;

	/**
	 * 设置URL处理接口类
	 * 
	 * @param urlHandler
	 */
	public void setUrlHandler(IUrlHandler<JSONObject> urlHandler) {
		this.mUrlHandler = urlHandler;
	}

	@Override
	protected String generateRequestUrl(final String url, final byte[] data,
			final IHttpRequest request) throws Exception {
		String generatedUrl = url;
		// A null handler leaves the caller's URL as it came in.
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
					data, mRequestTimeStamp, mRequestParam, CommonOSSPJsonRequest.this);
		}
		return transformUrl;
	}

	@Override
	protected JSONObject packBaseParam(final JSONObject customParam) {
		final JSONObject finalParam = new JSONObject();
		final JSONObject requestObject = new JSONObject();
		try {
			requestObject.put("cmd", getCmd());
			requestObject.put("base", getBaseParam());
			if (customParam != null) {
				requestObject.put("param", customParam);
			}
			finalParam.put("request", requestObject);
		} catch (final Exception e) {
			if (Logging.isDebugLogging()) {
				Logging.e(getTag(), "packBaseParam()| error happened", e);
			}
		}
		// Example: with "1.0" the body is {"request":{"cmd":..,"base":..,"param":..}}; with "2.0"
		// or any other value it is the inner {"cmd":..,"base":..,"param":..}.
		if (PROTOCOL_VERSION_1_0.equals(mProtocolVersion)) {
			return finalParam;
		}
		return requestObject;
	}

	/**
	 * 设置OSSP协议版本号，默认值为1.0
	 * 
	 * @param protocolVersion
	 */
	public void setProtocolVersion(final String protocolVersion) {
		// A null version is ignored, so the previous value stays in effect.
		if (protocolVersion != null) {
			mProtocolVersion = protocolVersion;
		}
	}

	@Override
	public String getProtocolVersion() {
		return mProtocolVersion;
	}
}
