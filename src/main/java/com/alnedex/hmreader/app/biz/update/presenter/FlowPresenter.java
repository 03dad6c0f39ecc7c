/*
 * Loads the flow config through FlowApi and forwards the outcome to a FlowCallback. It also stores
 * the raw response text in preferences under FlowApi.getFlowCacheKey().
 */
package com.alnedex.hmreader.app.biz.update.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.update.callback.FlowCallback;
import com.alnedex.hmreader.app.biz.update.domain.FlowMsg;
import com.alnedex.hmreader.app.biz.update.repository.remote.FlowApi;

public class FlowPresenter {

    private FlowApi repository;

    private FlowCallback callback;
    public static String configFileName = "flow_configs.json";
    public static String scheme = "http";

    /**
     * The callback may be null; load then still sends the request and caches the raw text, but
     * delivers nothing.
     */
    public FlowPresenter(FlowCallback callback) {

        this.callback = callback;
        this.repository = new FlowApi();
    }

    public void load() {
        repository.requestFlowConfig(new ActionCallback<FlowMsg>() {

            @Override
            public void onResponse(FlowMsg result) {
                deliver(result);
            }

            @Override
            public void onRawResponse(String resultStr) {
                // super runs first, and only then is the unparsed response stored, so it can be
                // read back later under the same key.
                super.onRawResponse(resultStr);
                PreferenceUtils.getInstance().putString(FlowApi.getFlowCacheKey(), resultStr);
            }

            private void deliver(FlowMsg result) {
                // A null result is dropped silently; neither onFlowSuccess nor onFlowError is
                // called.
                if (callback != null && result != null) {
                    callback.onFlowSuccess(result);
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                // Failures are forwarded whenever a callback exists, with no check on the
                // exception itself.
                if (callback != null) {
                    callback.onFlowError(exception);
                }
            }
        });
    }

}
