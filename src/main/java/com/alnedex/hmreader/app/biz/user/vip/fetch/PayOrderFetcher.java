/*
 * Creates a VIP pay order for the signed-in user and reports progress through a PayOrderCallback.
 * createPayOrder first asks the user module for a user id via queryNeedUserId. When that query
 * starts, OrderApi.createVipPayOrder runs with the given order and product ids, and its events are
 * relayed as onStart2, onSuccess or onError, then onFinish2. If the user-id query fails, onError
 * and onFinish2 are sent directly, so a listener sees onFinish2 on that path as well.
 */
package com.alnedex.hmreader.app.biz.user.vip.fetch;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.OrderApi;

/**
 * Description: Fetch pay order info
 */

public class PayOrderFetcher {
    /**
     * Can be null; every relay point checks it before calling.
     */
    private PayOrderCallback callback;
    private OrderApi orderApi;

    public PayOrderFetcher(PayOrderCallback callback) {
        this.orderApi = new OrderApi();
        this.callback = callback;
    }

    /**
     * Returns whatever handler queryNeedUserId produces for this query.
     */
    public CallHandler createPayOrder(final long orderId, final String productId) {
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                ActionCallback callback2 = new ActionCallback() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart2();
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        // The response is cast to PayOrderInfo, so OrderApi must deliver that type
                        // on this call.
                        PayOrderInfo payOrderInfo = (PayOrderInfo) response;
                        notifySuccess(payOrderInfo);
                    }

                    @Override
                    public void onRawResponse(String rawResponse) {

                    }

                    public void notifySuccess(PayOrderInfo payOrderInfo) {
                        if (callback != null) {
                            callback.onSuccess(payOrderInfo);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onFinish2();
                        }
                    }
                };
                return orderApi.createVipPayOrder(orderId, productId, callback2);
            }

            @Override
            public void onQueryError(IflyException e) {
                if (callback != null) {
                    callback.onError(e);
                    // onFinish2 follows onError so that work a listener ends in onFinish2 still
                    // ends when no order request was made.
                    callback.onFinish2();
                }
            }
        };
        return ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
    }

    /**
     * The events arrive in the order onStart2, then onSuccess or onError, then onFinish2, as
     * relayed from the ActionCallback.
     */
    public interface PayOrderCallback {
        void onStart2();

        void onError(IflyException e);

        void onSuccess(PayOrderInfo payOrderInfo);

        void onFinish2();
    }
}
