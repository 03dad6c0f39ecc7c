/*
 * XML layer of the pipeline: wraps the caller's element under a "request" root, packs the document
 * to text and then UTF-8 bytes, and parses response text back into an XmlDoc.
 */
package com.iflytek.ys.core.request.abs;

import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.xml.XmlDoc;
import com.iflytek.ys.core.util.xml.XmlElement;
import com.iflytek.ys.core.util.xml.XmlPacker;
import com.iflytek.ys.core.util.xml.XmlParser;
import com.iflytek.ys.core.util.xml.XmlUtils;

public abstract class AbsXmlRequest extends
		AbsWrapHeaderRequest<XmlElement, XmlDoc, XmlDoc> {

	@Override
	protected XmlDoc preHandleParam(XmlElement customParam) throws Exception {
		final XmlDoc finalParam = new XmlDoc();
		final XmlElement rootNode = finalParam.addRoot("request");
		// Without a custom element an empty "param" element is added, so the root always has a
		// param child ahead of what packBaseParam appends.
		if (customParam == null) {
			rootNode.addSubElement("param");
		} else {
			rootNode.addSubElement(customParam);
		}
		return finalParam;
	}

	@Override
	protected byte[] getReadyBytes(XmlDoc customParam) throws Exception {
		byte[] readyData = null;
		// A null document gives null bytes, and the debug log then shows null.
		final String xmlStr = customParam != null ? XmlPacker.pack(customParam)
				: null;
		if (customParam != null) {
			readyData = StringUtils.getBytes(xmlStr, REQUEST_CHARSET);
		}
		if (Logging.isDebugLogging()) {
			Logging.d(getTag(), "final customParam = " + xmlStr);
		}
		return readyData;
	}

	@Override
	protected XmlDoc getFinalResult(byte[] readyData) throws Exception {
		final String result = new String(readyData, REQUEST_CHARSET);
		if (Logging.isDebugLogging()) {
			Logging.d(getTag(), "result = " + result);
		}
		// Response bytes are decoded as UTF-8 before parsing; a parse exception surfaces as error
		// "801710" in BaseRequest.
		return XmlParser.parse(result);
	}

	/**
	 * 添加子节点
	 * 
	 * @param rootElement
	 * @param key
	 * @param value
	 */
	protected void addSubNode(final XmlElement rootElement, final String key,
			final String value) {
		XmlUtils.addSubNode(rootElement, key, value);
	}

}
