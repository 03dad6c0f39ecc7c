/*
 * Callback interface that receives a payment result as one integer state.
 */
package com.alnedex.hmreader.app.biz.user.vip.listener;

public interface PayResultListener {
    void onPayResult(int state);
}
