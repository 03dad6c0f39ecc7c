/*
 * Fetches one page of a user's recharge records and delivers the result to a RechargeListCallback
 * on the UI thread. createRequest checks the user id and enqueues a GET request with userId,
 * pageNum, pageSize and type. RechargeParser parses the response's list node into RechargeInfo
 * items. The request's response and failure callbacks post to the UI thread through Dispatch,
 * passing back userId and pageNum so the listener can tell which page answered. The returned
 * NetworkHandler wraps the enqueued okhttp Call.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.RechargeParser;
import com.alnedex.hmreader.app.biz.user.UserUtils;
import com.alnedex.hmreader.app.biz.user.domain.RechargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.RechargeListCallback;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.util.List;

/**
 * 充值记录
 */

public class RechargeListFetcher {
    /**
     * May be null; the check is made when the posted Runnable runs, not when the request is
     * created.
     */
    private final RechargeListCallback listener;

    public RechargeListFetcher(RechargeListCallback listener) {
        this.listener = listener;
    }

    public CallHandler createRequest(final String userId, final int pageNum, final int pageSize, final int type) {
        // An invalid id throws before any request is built, so no callback of any kind follows.
        if (!UserUtils.isValidUserId(userId)) {
            throw new IllegalArgumentException("UserID不合法");
        }
        // Only response and failure are forwarded; start and finish events from the request are
        // not passed on.
        ActionCallback rawListener = new ActionCallback<List<RechargeInfo>>() {
            @Override
            public void onResponse(List<RechargeInfo> rechargeInfos) {
                notifyListLoaded(userId, pageNum, rechargeInfos);
            }

            @Override
            public void onFailure(IflyException iflyException) {
                notifyListFailed(userId, pageNum, iflyException);
            }
        };
        // Enqueued asynchronously; the callbacks fire later on the thread the request manager
        // uses, which is why both notify methods post to the UI thread.
        okhttp3.Call call = RequestManager2.getInstance().enqueueRequest(
                HttpRequest.create()
                        .useGet()
                        .setUrl(UrlConfig.getRechargeRecordUrl())
                        .addParam("userId", userId)
                        .addParam("pageNum", pageNum)
                        .addParam("pageSize", pageSize)
                        .addParam("type", type)
                        .setParser(RechargeParser.class)
                        .setDataNodeName("list")
                        .setValidateResponse(true)
                        .setCallback(rawListener));
        return new NetworkHandler(call);
    }

    /**
     * 通知充值列表获取成功
     */
    private void notifyListLoaded(final String userId, final int pageNum, final List<RechargeInfo> rechargeInfos) {
        // Posting keeps listener calls off the network thread so the listener can touch views
        // directly.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(userId, pageNum, rechargeInfos);
                }
            }
        });
    }

    /**
     * 通知充值列表获取失败
     */
    private void notifyListFailed(final String userId, final int pageNum, final IflyException iflyException) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(userId, pageNum, iflyException);
                }
            }
        });
    }
}
