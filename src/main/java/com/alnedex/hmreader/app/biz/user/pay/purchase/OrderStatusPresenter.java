/*
 * Asks the server for the payment result of one order and relays the request's lifecycle to an
 * OrderStatusCallback. queryOrderStatus builds a QueryCallback and hands it to the user module's
 * queryNeedUserId. That module either calls startQuery with a user id, which starts the
 * syncPayResult request, or calls onQueryError. The API's start, parsed response, failure and
 * finish map to the callback's onStart, onSuccess, onFailed and onEnd. With a null callback, every
 * step still runs but nothing is reported.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.biz.user.domain.OrderStatus;
import com.alnedex.hmreader.app.biz.user.pay.callback.OrderStatusCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.OrderApi;

/**
 * 查询订单状态
 */

public class OrderStatusPresenter {
    private OrderApi orderApi = new OrderApi();
    /**
     * May be null; every forwarding step checks it before calling, so a presenter built without a
     * callback runs silently.
     */
    private OrderStatusCallback callback;

    public OrderStatusPresenter(OrderStatusCallback callback) {
        this.callback = callback;
    }

    /**
     * The returned CallHandler is whatever queryNeedUserId returns for this query callback.
     */
    public CallHandler queryOrderStatus(final String orderId) {
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                // The user id supplied by the user module is not sent; the request is identified
                // only by orderId.
                return orderApi.syncPayResult(orderId, new ActionCallback<OrderStatus>() {
                    @Override
                    public void onResponse(OrderStatus orderStatus) {
                        handleStatus(orderStatus);
                    }

                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    // Raw response text is ignored, so only the parsed OrderStatus reaches the
                    // callback through handleStatus.
                    @Override
                    public void onRawResponse(String result) {

                    }

                    public void handleStatus(OrderStatus orderStatus) {
                        if (callback != null) {
                            callback.onSuccess(orderStatus);
                        }
                    }

                    @Override
                    public void onFailure(IflyException iflyException) {
                        if (callback != null) {
                            callback.onFailed(iflyException);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onEnd();
                        }
                    }
                });
            }

            // A failure to obtain the user id means no request ever starts, so no onFinish will
            // follow.
            @Override
            public void onQueryError(IflyException exception) {
                if (callback != null) {
                    callback.onFailed(exception);
                    // onEnd is called here by hand so the caller sees the same closing event as on
                    // the request path.
                    callback.onEnd();
                }
            }
        };
        return ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
    }
}
