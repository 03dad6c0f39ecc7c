/*
 * Serializable recharge denomination with the same fields as RechargeAmount plus a PayChannel.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 充值的面额接口返回信息
 */
@Keep
public class RechargeOrder implements Serializable {

    /**
     * Codes for giftType, with the same values as in RechargeAmount.
     */
    public static final int GIFT_TYPE_MONEY = 1;
    public static final int GIFT_TYPE_COUPON = 2;

    public long id;
    /* 微币数量
   * */
    public int bookToken;
    /**
     * 1:返余额; 2:礼券
     */
    public int giftType;
    /**
     * 有效期、失效时间 以天为单位
     */
    public int giftExpiryDate;
    /**
     * 面额
     */
    public String money;
    /**
     * 标识
     */
    public String marking;
    /**
     * 赠送秒币数量
     */
    public int giveBookToken;
    // 计费点ID(ApplePay支付时支付参数)
    public String applePayId;
    /**
     * Left out of toString, which prints the other fields under the label RechargeItem.
     */
    public PayChannel payChannel;

    @Override
    public String toString() {
        return "RechargeItem{"
                + "id=" + id + ','
                + " bookToken=" + bookToken + ","
                + " giftType=" + giftType + ","
                + " giftExpiryDate=" + giftExpiryDate + ","
                + " money=" + money + ","
                + " marking='" + marking + '\'' + ","
                + " giveBookToken=" + giveBookToken + ", "
                + "applePayId='" + applePayId + '\'' + '}';
    }
}
