/*
 * Turns a raw JSON reply into a typed result or an error for an IActionResultListener, and posts
 * every outcome through ResultDispatcher. Subclasses supply only parseResult, which runs after the
 * "base" check passes.
 */
package com.iflytek.voiceplatform.base.json;

import com.iflytek.voiceplatform.base.util.ResultDispatcher;
import com.iflytek.ys.core.resultlistener.IActionResultListener;
import com.iflytek.ys.core.resultlistener.IResultListener;
import com.iflytek.ys.core.util.common.StringUtils;

import org.json.JSONObject;

public abstract class JsonResultListener<RESULT> implements IResultListener {

    private IActionResultListener<RESULT> listener;

    public JsonResultListener(IActionResultListener<RESULT> listener) {
        this.listener = listener;
    }

    protected abstract RESULT parseResult(JSONObject o);

    @Override
    public void onResult(Object result, long id) {
        // The cast throws ClassCastException if the request layer delivers anything other than a
        // JSONObject.
        JSONObject object = (JSONObject) result;
        handleResponse(object, id);
    }

    @Override
    public void onError(String code, String errorMsg, long id) {
        // A server failure with an empty ret_desc also ends up here, so every posted error carries
        // a non-empty message.
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = "数据加载失败";
        }
        ResultDispatcher.postError(listener, code, errorMsg);
    }

    @Override
    public void onCancel(long id) {
        ResultDispatcher.postCancel(listener);
    }


    /**
     * Checks run in order: missing JSON and a missing "base" object both give 600106, a
     * non-success ret_code is passed on with its description, and only then is the body parsed.
     */
    public void handleResponse(JSONObject json, long requestTime) {
        if (json == null) {
            onError("600106", "result is null", requestTime);
            return;
        }
        BaseResponse baseResp = BaseResponseParser.parse(json);
        if (baseResp == null) {
            onError("600106", "baseResponse is null", requestTime);
            return;
        }
        if (!baseResp.isSuccess()) {
            onError(baseResp.getRetCode(), baseResp.getDesc(), requestTime);
            return;
        }
        RESULT result = parseResult(json);
        ResultDispatcher.postResult(listener, result);
    }
}
