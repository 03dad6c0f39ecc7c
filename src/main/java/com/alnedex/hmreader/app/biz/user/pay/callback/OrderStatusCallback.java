/*
 * Listener for an order status query: onStart and onEnd bracket either the returned OrderStatus or
 * the IflyException.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.OrderStatus;

public interface OrderStatusCallback {

    void onStart();

    void onSuccess(OrderStatus orderStatus);

    void onFailed(IflyException ex);

    void onEnd();
}
