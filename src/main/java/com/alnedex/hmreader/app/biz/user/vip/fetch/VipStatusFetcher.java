/*
 * Fetches the user's VIP status over HTTP and delivers the outcome to one VipStatusListener on the
 * UI thread. fetchVipStatus enqueues a GET with the user id and userType 1 and reads the "data"
 * node. Its ActionCallback turns a null body into a failure, and both outcomes go through
 * notifyStatus or notifyError, which post to the UI thread.
 */
package com.alnedex.hmreader.app.biz.user.vip.fetch;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.vip.listener.VipStatusListener;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import okhttp3.Call;

/**
 * Description: Fetch vip status of user
 */

public class VipStatusFetcher {
    /**
     * Fixed at construction and may be null, in which case results are dropped.
     */
    private final VipStatusListener listener;

    public VipStatusFetcher(VipStatusListener listener) {
        this.listener = listener;
    }

    public CallHandler fetchVipStatus(String userId) {
        ActionCallback<VipStatus> callback = new ActionCallback<VipStatus>() {
            @Override
            public void onResponse(VipStatus response) {
                VipStatus vipStatus = (VipStatus) response;
                handleStatus(vipStatus);
            }

            public void handleStatus(VipStatus vipStatus) {
                if (vipStatus == null) {
                    // A null status is reported as an error with code "-9999", so onStatus never
                    // receives null from this class.
                    IflyException e = new IflyException("-9999", "查询VIP信息失败");
                    onFailure(e);
                } else {
                    notifyStatus(vipStatus);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                notifyError(e);
            }
        };

        Call call = RequestManager2.getInstance().enqueueRequest(
                HttpRequest.create().useGet()
                        .setUrl(UrlConfig.getVipStatusUrl())
                        .addParam("userId", userId)
                        .addParam("userType", Integer.valueOf(1))
                        .setDataNodeName("data")
                        .setCallback(callback));
        // Wraps the enqueued OkHttp Call so the caller gets a CallHandler for it.
        return new NetworkHandler(call);
    }

    private void notifyStatus(final VipStatus vipStatus) {
        // Posting moves the listener call onto the UI thread, whatever thread the HTTP callback
        // runs on.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStatus(vipStatus);
                }
            }
        });
    }

    private void notifyError(final IflyException e) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }
}
