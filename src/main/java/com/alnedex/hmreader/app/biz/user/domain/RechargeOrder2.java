/*
 * Recharge order that joins its ids and status with the chosen RechargeAmount and PayChannel.
 * toString embeds both nested objects' own toString output, or null for either one that is not
 * set.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 充值订单信息，含支付渠道
 */
@Keep
public class RechargeOrder2 implements Serializable {

    public String orderId;
    public String orderNo;
    public String orderStatus;
    public RechargeAmount amount;
    public PayChannel payChannel;


    @Override
    public String toString() {
        return "{"
                + "orderId='" + orderId + '\''
                + ", orderNo='" + orderNo + '\''
                + ", orderStatus='" + orderStatus + '\''
                + ", amount=" + amount
                + ", payChannel=" + payChannel
                + '}';
    }
}
