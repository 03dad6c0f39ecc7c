/*
 * Queries one page of gifts over HTTP and passes the outcome to a GiftListener on the UI thread.
 * queryGifts enqueues a GET request, and the request layer parses the response's "data" node into
 * QueryGiftResp. The callback sends a parsed response to notifyGifts, and a failure or a null
 * response to notifyGiftError. The status argument is echoed back on both paths, so a view that
 * runs several queries can tell which one answered.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.domain.QueryGiftResp;
import com.alnedex.hmreader.app.biz.user.userinfo.view.GiftListener;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

public class GiftPresenter {

    private GiftListener view;

    public GiftPresenter(GiftListener view) {
        this.view = view;
    }

    /**
     * Returns a NetworkHandler wrapping the enqueued call straight away; results arrive later on
     * the UI thread. For example, status 1, page 2 and size 20 are sent with userId as four query
     * parameters.
     */
    public CallHandler queryGifts(String userId, final int status, int pageNum, int pageSize) {
        ActionCallback<QueryGiftResp> callback = new ActionCallback<QueryGiftResp>() {
            @Override
            public void onResponse(QueryGiftResp queryGiftResp) {
                handleResponse(queryGiftResp);
            }

            @Override
            public void onFailure(IflyException exception) {
                notifyGiftError(status, exception);
            }

            public void handleResponse(QueryGiftResp result) {
                // A null parsed body counts as a failure with code "-9999".
                if (result == null) {
                    IflyException exception = new IflyException("-9999", "查询礼品失败");
                    notifyGiftError(status, exception);
                } else {
                    notifyGifts(status, result);
                }
            }
        };
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setDataNodeName("data")
                .addParam("userId", userId)
                .addParam("status", status)
                .addParam("pageNum", pageNum)
                .addParam("pageSize", pageSize)
                .setUrl(UrlConfig.getGiftAccountUrl())
                .setCallback(callback);
        okhttp3.Call httpCall = RequestManager2.getInstance().enqueueRequest(request);
        return new NetworkHandler(httpCall);
    }

    private void notifyGifts(final int status, final QueryGiftResp result) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.onSuccess(status, result);
                }
            }
        };
        // The view is checked for null inside the runnable, when it runs on the UI thread.
        Dispatch.getInstance().postByUIThread(action);
    }

    private void notifyGiftError(final int status, final IflyException exception) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.onFailure(status, exception);
                }
            }
        };
        Dispatch.getInstance().postByUIThread(action);
    }
}
