/*
 * Fetches a user's account balance with an asynchronous GET request and hands the outcome to a
 * BalanceCallback. queryBalance builds the request and an ActionCallback. The network response
 * flows through that callback into deliverBalance or deliverError, which post the result through
 * Dispatch to the UI thread. The callback given to the constructor is the only shared state and
 * may be null, in which case results are dropped.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.BalanceCallback;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import okhttp3.Call;

public class BalanceQuery {
    private BalanceCallback callback;

    public BalanceQuery(BalanceCallback callback) {
        this.callback = callback;
    }

    /**
     * Throws IllegalArgumentException for a blank userId before any request is made. Otherwise it
     * returns a NetworkHandler wrapping the enqueued call, so the returned handler is never null.
     */
    public CallHandler queryBalance(final String userId) throws IllegalArgumentException {
        CallHandler callHandler = null;
        if (StringUtils.isBlank(userId)) {
            throw new IllegalArgumentException("queryBalance: userId is null");
        } else {
            ActionCallback<BalanceInfo> balanceCallback = new ActionCallback<BalanceInfo>() {
                @Override
                public void onResponse(BalanceInfo response) {
                    onBalance(response);
                }

                // A null parsed body becomes a failure with code -9999, so the caller's onFailed
                // runs instead of onSuccess receiving null.
                public void onBalance(BalanceInfo balanceInfo) {
                    if (balanceInfo == null) {
                        onFailure(new IflyException("-9999", "查询余额信息出错"));
                    } else {
                        deliverBalance(userId, balanceInfo);
                    }
                }

                @Override
                public void onFailure(IflyException e) {
                    deliverError(userId, e);
                }
            };
            HttpRequest request = HttpRequest.create()
                    .useGet()
                    .addParam("userId", userId)
                    .setUrl(UrlConfig.getBalanceUrl())
                    .setCallback(balanceCallback);
            // Enqueueing does not wait for the response; the returned Call is wrapped so the
            // caller keeps a handle on the request.
            Call call = RequestManager2.getInstance().enqueueRequest(request);
            callHandler = new NetworkHandler(call);
        }
        return callHandler;
    }

    /**
     * Both delivery methods post to the UI thread and read the callback field only when the
     * runnable runs, so a null callback at that moment silently drops the result.
     */
    private void deliverBalance(final String userId, final BalanceInfo balanceInfo) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(userId, balanceInfo);
                }
            }
        });
    }

    private void deliverError(final String userId, final IflyException e) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(userId, e);
                }
            }
        });
    }
}
