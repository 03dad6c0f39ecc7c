/*
 * Fetches one page of a user's consume records and reports it to the OrderListCallback given at
 * construction. getConsumeRecords checks the user id, then enqueues a GET parsed by
 * ChargeRecordParser from the list node. Its inline callback sends success to notifySuccess and
 * failure to notifyFailure, and both post to the UI thread. userId and pageNum are passed back
 * with each result so the listener can tell which request finished.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase4;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.ChargeRecordParser;
import com.alnedex.hmreader.app.biz.user.UserUtils;
import com.alnedex.hmreader.app.biz.user.pay.callback.OrderListCallback;
import com.alnedex.hmreader.app.biz.user.domain.ConsumeInfo;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.util.List;

import okhttp3.Call;

public class ConsumeRecordApi {

    private final OrderListCallback callback;

    public ConsumeRecordApi(OrderListCallback callback) {
        this.callback = callback;
    }

    /**
     * An id that UserUtils rejects throws IllegalArgumentException at once, before any request is
     * sent. The returned NetworkHandler wraps the enqueued call.
     */
    public CallHandler getConsumeRecords(final String userId, final int pageNum, int pageSize, int type) {
        if (!UserUtils.isValidUserId(userId)) {
            throw new IllegalArgumentException("UserID不合法");
        }

        ActionCallback<List<ConsumeInfo>> callback = new ActionCallback<List<ConsumeInfo>>() {
            @Override
            public void onResponse(List<ConsumeInfo> response) {
                handleRecords(response);
            }

            public void handleRecords(List<ConsumeInfo> response) {
                notifySuccess(userId, pageNum, response);
            }

            @Override
            public void onFailure(IflyException e) {
                notifyFailure(userId, pageNum, e);
            }


        };
        Call call = RequestManager2.getInstance().enqueueRequest(
                HttpRequest.create()
                        .useGet()
                        .setUrl(UrlConfig.getConsumeRecordUrl())
                        .addParam("userId", userId)
                        .addParam("pageNum", pageNum)
                        .addParam("pageSize", pageSize)
                        .addParam("type", type)
                        .setParser(ChargeRecordParser.class)
                        .setDataNodeName("list")
                        .setCallback(callback));
        return new NetworkHandler(call);
    }

    /**
     * The null check runs inside the posted runnable, so without a listener the result is silently
     * dropped. Records are forwarded as received, possibly empty.
     */
    private void notifySuccess(final String userId, final int pageNum, final List<ConsumeInfo> records) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(userId, pageNum, records);
                }
            }
        });
    }

    private void notifyFailure(final String userId, final int pageNum, final IflyException e) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(userId, pageNum, e);
                }
            }
        });
    }
}
