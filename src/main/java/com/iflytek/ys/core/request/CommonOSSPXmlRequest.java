/*
 * XML variant of the command-based request. The parent's preHandleParam builds a document with a
 * "request" root holding the custom param, and packBaseParam appends a "cmd" element carrying
 * getCmd's value plus the element from getBaseParam. URL generation and rewriting are delegated to
 * mUrlHandler, typed on XmlDoc, with the request timestamp and the assembled document; the
 * protocol version is only stored and reported.
 */
package com.iflytek.ys.core.request;

import com.iflytek.ys.core.request.abs.AbsXmlRequest;
import com.iflytek.ys.core.request.http.IHttpRequest;
import com.iflytek.ys.core.request.interfaces.IOSSPRequestAction;
import com.iflytek.ys.core.request.urlhandle.DefaultXmlUrlHandler;
import com.iflytek.ys.core.request.urlhandle.IUrlHandler;
import com.iflytek.ys.core.util.xml.XmlDoc;
import com.iflytek.ys.core.util.xml.XmlElement;

public abstract class CommonOSSPXmlRequest extends AbsXmlRequest implements
		IOSSPRequestAction<XmlElement> {

	/**
	 * A null handler makes both URL steps return their input unchanged.
	 */
	private IUrlHandler<XmlDoc> mUrlHandler = new DefaultXmlUrlHandler();

	private String mProtocolVersion = "1.0";

	/**
	 * 设置URL处理接口类
	 * 
	 * @param urlHandler
	 */
	public void setUrlHandler(IUrlHandler<XmlDoc> urlHandler) {
		this.mUrlHandler = urlHandler;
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

	@Override
	protected XmlDoc packBaseParam(XmlDoc customParam) throws Exception {
		// customParam is the document from preHandleParam, so the root is the "request" element
		// and its children end up ordered as param, cmd, base.
		final XmlElement rootNode = customParam.getRoot();
		rootNode.addSubElement("cmd").setValue(getCmd());
		rootNode.addSubElement(getBaseParam());
		return customParam;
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
