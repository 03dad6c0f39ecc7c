/*
 * Creates a payment order for a recharge once the current user id is resolved, reporting each
 * stage to an optional PayOrderCallback. recharge hands a QueryCallback to the user module. Its
 * startQuery calls OrderApi.createPayOrder with the chosen amount id and payment channel, and the
 * ActionCallback relays start, success, failure and finish to the view.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.app.biz.user.domain.RechargeOrder2;
import com.alnedex.hmreader.app.biz.user.pay.callback.PayOrderCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase4.OrderApi;

public class RechargePresenter {
    /**
     * Optional: every notification checks it for null, so a presenter built with null runs the
     * request without reporting anything.
     */
    private PayOrderCallback view;
    private OrderApi api;

    public RechargePresenter(PayOrderCallback payOrderCallback) {
        api = new OrderApi();
        this.view = payOrderCallback;
    }

    public CallHandler recharge(final RechargeOrder2 order) {
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                return api.createPayOrder(order.amount.id, order.payChannel.channel, new ActionCallback<PayOrderInfo>() {
                    @Override
                    public void onResponse(PayOrderInfo response) {
                        handlePayOrder(response);
                    }

                    @Override
                    public void onStart() {
                        if (view != null) {
                            view.onStart();
                        }
                    }

                    @Override
                    public void onRawResponse(String rawResponse) {
                        // The raw response body is only logged; the parsed PayOrderInfo is what
                        // reaches the view.
                        Logging.d("gamma_dev", "gamma_dev data = " + rawResponse);
                    }

                    public void handlePayOrder(PayOrderInfo payOrderInfo) {
                        if (view != null) {
                            view.onSuccess(payOrderInfo);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        if (view != null) {
                            view.onFailed(e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (view != null) {
                            view.onEnd();
                        }
                    }
                });
            }

            @Override
            public void onQueryError(IflyException iflyException) {
                // When the user id cannot be resolved, the view gets onFailed followed by onEnd.
                // This is the same pair the network path produces through onFailure and onFinish,
                // but without a preceding onStart.
                if (view != null) {
                    view.onFailed(iflyException);
                    view.onEnd();
                }
            }
        };
        return ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
    }
}
