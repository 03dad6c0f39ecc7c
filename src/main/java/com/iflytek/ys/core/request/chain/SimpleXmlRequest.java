/*
 * XML request that holds the command, tag and base XmlElement set through IRequestConfig and
 * returns them from the overridden getters; per its generic types, the request and result are
 * XmlDoc.
 */
package com.iflytek.ys.core.request.chain;

import com.iflytek.ys.core.request.CommonOSSPXmlRequest;
import com.iflytek.ys.core.request.chain.interfaces.IRequestAction;
import com.iflytek.ys.core.request.chain.interfaces.IRequestConfig;
import com.iflytek.ys.core.util.xml.XmlDoc;
import com.iflytek.ys.core.util.xml.XmlElement;

final class SimpleXmlRequest extends CommonOSSPXmlRequest
        implements IRequestAction<XmlElement>, IRequestConfig<XmlElement, XmlElement, XmlDoc, XmlDoc> {
    
	private String mCmd = "";
    private String mTag = "SimpleJsonRequest";
    private XmlElement mBaseParam;
    
	@Override
	public void setCmd(String cmd) {
        // A null command or tag is ignored, so the earlier value or the default stays.
        if (cmd != null) {
    	    mCmd = cmd;
    	}
	}

	@Override
	public void setTag(String tag) {
     	if (tag != null) {
				mTag = tag;
		}
	}

	@Override
	public String getCmd() {
		return mCmd;
	}

	@Override
	protected String getTag() {
		return mTag;
	}

	@Override
	public void setBaseParam(XmlElement baseParam) {
		// Stored by reference; getBaseParam returns null until this is called.
		mBaseParam = baseParam;
	}

	@Override
	public XmlElement getBaseParam() {
		return mBaseParam;
	}
}
