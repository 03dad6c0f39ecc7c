/*
 * JSON request whose command, tag and base parameters are set through IRequestConfig and read back
 * through its overridden getters.
 */
package com.iflytek.ys.core.request.chain;

import com.iflytek.ys.core.request.CommonOSSPJsonRequest;
import com.iflytek.ys.core.request.chain.interfaces.IRequestAction;
import com.iflytek.ys.core.request.chain.interfaces.IRequestConfig;

import org.json.JSONObject;

final class SimpleJsonRequest extends CommonOSSPJsonRequest 
        implements IRequestAction<JSONObject>, IRequestConfig<JSONObject, JSONObject, JSONObject, JSONObject> {
        
	private String mCmd = "";
	private JSONObject mBaseParam;
	private String mTag = "SimpleJsonRequest";
	
	@Override
	public void setCmd(String cmd) {
        // A null command is ignored, so getCmd keeps returning the last non-null value or the
        // empty default; setTag treats null the same way.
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
	public void setBaseParam(JSONObject baseParam) {
		mBaseParam = baseParam;
	}

	@Override
	public JSONObject getBaseParam() {
		return mBaseParam;
	}
}
