/*
 * Listener for placing a payment order: onStart and onEnd bracket either the created PayOrderInfo
 * or the IflyException.
 */
package com.alnedex.hmreader.app.biz.user.pay.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;

public interface PayOrderCallback {

    void onStart();

    void onSuccess(PayOrderInfo payOrderInfo);

    void onFailed(IflyException ex);

    void onEnd();
}
