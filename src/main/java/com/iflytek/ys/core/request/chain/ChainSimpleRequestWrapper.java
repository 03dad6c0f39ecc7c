/*
 * Adapts one request object to the chain interface. The transport choices (type, url, GET or POST,
 * and the custom parameter) are held here until startRequest. Every other setting is forwarded at
 * once to the wrapped IRequestConfig. startRequest then hands the held values to the request's
 * IRequestAction side in a single call.
 */
package com.iflytek.ys.core.request.chain;

import com.iflytek.ys.core.request.chain.interfaces.IChainSimpleRequest;
import com.iflytek.ys.core.request.chain.interfaces.IRequestAction;
import com.iflytek.ys.core.request.chain.interfaces.IRequestConfig;
import com.iflytek.ys.core.request.encrypt.IRequestEncrypt;
import com.iflytek.ys.core.request.header.IHeaderHandler;
import com.iflytek.ys.core.request.urlhandle.IUrlHandler;
import com.iflytek.ys.core.resultlistener.IResultListener;
import com.iflytek.ys.core.util.log.Logging;

import java.util.Map;

class ChainSimpleRequestWrapper<BASE, PARAM, REQUEST, RESULT>
										implements IChainSimpleRequest<BASE, PARAM, REQUEST, RESULT> {

	/**
	 * Passed on unchanged to startRequest; it stays 0 if type is never called.
	 */
	private int mType;
	private String mUrl;
	/**
	 * The default is POST; get and post overwrite each other, so the last call wins.
	 */
	private boolean mIsGet = false;
	/**
	 * Null until customParam is called, and then handed on as given.
	 */
	private PARAM mParam;

	private final IRequestConfig<BASE, PARAM, REQUEST, RESULT> mRequest;

	private static final String TAG = "ChainSimpleRequestWrapper";

	ChainSimpleRequestWrapper(IRequestConfig<BASE, PARAM, REQUEST, RESULT> request) {
		mRequest = request;
	}

	@Override
	public void type(int type) {
		mType = type;
	}

	@Override
	public void url(String url) {
		mUrl = url;
	}

	@Override
	public void get() {
		mIsGet = true;
	}

	@Override
	public void post() {
		mIsGet = false;
	}

	@Override
	public void customParam(PARAM param) {
		mParam = param;
	}

	@Override
	public void setCmd(String cmd) {
		mRequest.setCmd(cmd);
	}

	@Override
	public void setUrlHandler(IUrlHandler urlHandler) {
		mRequest.setUrlHandler(urlHandler);
	}

	@Override
	public void setTag(String tag) {
		mRequest.setTag(tag);
	}

	@Override
	public void setProtocolVersion(String protoVer) {
		mRequest.setProtocolVersion(protoVer);
	}

	@Override
	public void setHeaderContentType(String contentType) {
		mRequest.setHeaderContentType(contentType);
	}

	@Override
	public void setHeaders(Map<String, String> headers) {
		mRequest.setHeaders(headers);
	}

	@Override
	public void addHeader(String key, String value) {
		mRequest.addHeader(key, value);
	}

	@Override
	public void setHeaderHandler(IHeaderHandler headerHandler) {
		mRequest.setHeaderHandler(headerHandler);
	}

	@Override
	public void setRequestListener(IResultListener<RESULT> listener) {
		mRequest.setRequestListener(listener);
	}

	@Override
	public void setNeedEncrypt(boolean need) {
		mRequest.setNeedEncrypt(need);
	}

	@Override
	public void setRequestEncrypt(IRequestEncrypt encrypt) {
		mRequest.setRequestEncrypt(encrypt);
	}

	@Override
	public void setDeliverResultOnMainThread(boolean isOnMainThread) {
		mRequest.setDeliverResultOnMainThread(isOnMainThread);
	}


	@Override
	public void setBaseParam(BASE baseParam) {
		mRequest.setBaseParam(baseParam);
	}

	@Override
	public long startRequest() {
		// Configuration and action are separate interfaces, so the request must implement both;
		// SimpleJsonRequest, SimpleXmlRequest and SimpleProtoRequest each do.
		if (mRequest instanceof IRequestAction) {
			return ((IRequestAction<PARAM>)mRequest).startRequest(mType, mUrl, mParam, mIsGet);
		}
		Logging.d(TAG, "startRequest()| request is not an instance of IRequestAction");
		// -1 reports that nothing was started, in place of the value startRequest would return.
		return -1;
	}
}
