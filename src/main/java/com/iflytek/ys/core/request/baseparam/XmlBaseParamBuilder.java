/*
 * Builds the base parameters as an XmlElement named base, adding each key-value pair as a sub-node
 * through XmlUtils.
 */
package com.iflytek.ys.core.request.baseparam;

import com.iflytek.ys.core.util.xml.XmlElement;
import com.iflytek.ys.core.util.xml.XmlUtils;

/**
 * xml base 参数构建器
 */
class XmlBaseParamBuilder extends AbsBaseParamBuilder<XmlElement> {
	@Override
	protected XmlElement newBaseParam() {
		return new XmlElement("base");
	}

	@Override
	protected void putKeyValue(XmlElement base, String key, String value) {
		XmlUtils.addSubNode(base, key, value);
	}
}
