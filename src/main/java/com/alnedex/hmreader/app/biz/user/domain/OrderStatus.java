/*
 * Result of a payment order: its status code, order number and id.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

@Keep
public class OrderStatus {
    /**
     * The success status code. orderStatus is also a String, so compare the two with equals rather
     * than ==.
     */
    public static final String STATUS_SUCCESS = "02";

    /**
     * 支付结果（00刚创建暂时不知道状态的，01失败，02成功）
     */
    public String orderStatus;
    public String orderNo;

    public long orderId;

    @Override
    public String toString() {
        return "OrderStatus{"
                + "orderStatus='" + orderStatus + '\''
                + ", orderNo='" + orderNo + '\''
                + ", orderId='" + orderId + '\''
                + '}';
    }
}
