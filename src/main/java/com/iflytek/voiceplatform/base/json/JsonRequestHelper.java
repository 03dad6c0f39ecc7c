/*
 * Builds and sends one signed JSON request and routes the reply to an IActionResultListener.
 * create fixes the parser, and the chained setters fill in path, body, token, tag, listener and
 * optionally the base URL. execute then starts a SignedJsonRequest whose reply passes through
 * ParsingResultListener to the parser and the listener. The path must be set before execute
 * because it is appended to the base URL.
 */
package com.iflytek.voiceplatform.base.json;

import com.iflytek.voiceplatform.AppConfig;
import com.iflytek.voiceplatform.base.config.ServerConfig;
import com.iflytek.ys.core.resultlistener.IActionResultListener;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.IflyEnviroment;

public class JsonRequestHelper<Response> {
    private String tag;

    private String baseUrl;
    private String path;
    private String token;
    private long requestTime;
    private ResultParser<Response> parser;
    private IActionResultListener<Response> listener;
    private JsonParamBuilder param;

    private JsonRequestHelper() {
        this.tag = "JsonRequestHelper";
        // Read once here, so a later ServerConfig.setApiUrl does not affect an existing helper;
        // setBaseUrl overrides it.
        this.baseUrl = ServerConfig.getApiUrl();
        this.requestTime = -1L;
    }

    public static <T> JsonRequestHelper<T> create(ResultParser<T> resultParser) {
        JsonRequestHelper<T> helper = new JsonRequestHelper<T>();
        helper.parser = resultParser;
        return helper;
    }

    public long execute() {
        if (!IflyEnviroment.isNetworkAvailable()) {
            Logging.d(tag, "startTrain()| no network");
            // This error reaches the listener directly on the calling thread, unlike server
            // replies, which are posted through ResultDispatcher.
            if (listener != null) {
                listener.onError("600103", "no network");
            }
            return -1L;
        }

        // The same millisecond time serves as the signed X-Cur-Time header, the listener's request
        // id and the return value, so a caller can match replies by it; -1 means nothing was sent.
        this.requestTime = System.currentTimeMillis();
        SignedJsonRequest mHttpRequest = new SignedJsonRequest(AppConfig.getAppId(), AppConfig.getSecretKey(), token, requestTime);
        mHttpRequest.setTag(tag);
        mHttpRequest.setDeliverResultOnMainThread(true);
        mHttpRequest.setHeaderContentType("application/json");
        mHttpRequest.setRequestListener(new ParsingResultListener<Response>(requestTime, parser, listener));
        mHttpRequest.startRequest(0, baseUrl + path, param != null ? param.getJson() : null);
        return requestTime;
    }

    public JsonRequestHelper<Response> setParam(JsonParamBuilder param) {
        this.param = param;
        return this;
    }

    public JsonRequestHelper<Response> setListener(IActionResultListener<Response> listener) {
        this.listener = listener;
        return this;
    }

    public JsonRequestHelper<Response> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public JsonRequestHelper<Response> setPath(String path) {
        this.path = path;
        return this;
    }

    public JsonRequestHelper<Response> setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public JsonRequestHelper<Response> setToken(String token) {
        this.token = token;
        return this;
    }
}
