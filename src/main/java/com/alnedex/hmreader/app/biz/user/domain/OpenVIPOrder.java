/*
 * Order returned for opening a VIP membership: ids, the status, the chosen VIP item and the pay
 * channel. The nested VIPItem describes one membership option: its price as a string, a length
 * given as a unit and a cycle, gift details, and a flag for the option selected by default. Both
 * classes have a toString that prints their fields for logging.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * 开通VIP接口返回信息
 */
@Keep
public class OpenVIPOrder {
    /**
     * 订单id
     */
    public String orderId;
    public String orderNo;
    /**
     * 订单状态
     */
    public String orderStatus;
    /**
     * Both are nested objects, so toString embeds their own toString output, or null.
     */
    public VIPItem vip;
    public PayChannel channel;

    @Override
    public String toString() {
        return "{"
                + "orderId='" + orderId + '\''
                + ", orderNo='" + orderNo + '\''
                + ", orderStatus='" + orderStatus + '\''
                + ", vip=" + vip
                + ", channel=" + channel
                + '}';
    }

    @Keep
    public static class VIPItem {
        /**
         * Codes for giftType; the field is a plain int and nothing here restricts it to these
         * values.
         */
        public static final int GIFT_TYPE_MONEY = 1;
        public static final int GIFT_TYPE_COUPON = 2;
        public static final int GIFT_TYPE_VIP = 4;

        /**
         * Codes for unit, which is read together with cycle to give the membership length.
         */
        public static final int UNIT_DAY = 0;
        public static final int UNIT_MONTH = 1;

        /**
         * 时长ID（用户去开通会员）
         */
        public long id;
        /**
         * 单位金额
         */
        public String money;
        /**
         * 单位
         */
        public int unit;
        /**
         * 时长周期
         */
        public int cycle;
        /**
         * 标记
         */
        public String marking;

        public String note;

        /**
         * 计费点ID(ApplePay支付时支付参数)
         */
        public String applePayId;

        /**
         * 礼品类型，1：返余额，2：礼券，4：返VIP天数
         */
        public int giftType;
        public int giftAmount;
        public int giftExpiryDate;

        /**
         * 是否为默认选中项
         * 1 -- 默认 0 -- 非默认
         */
        public int isDefault;

        @Override
        public String toString() {
            // String fields are printed in single quotes and numbers without, so a null money
            // prints as 'null'.
            return "{"
                    + "id=" + id
                    + ", money='" + money + '\''
                    + ", unit=" + unit + ", " + "cycle=" + cycle + ", " + "marking='" + marking + '\''
                    + ", note='" + note + '\''
                    + ", applePayId='" + applePayId + '\''
                    + ", giftType=" + giftType
                    + ", giftAmount=" + giftAmount
                    + ", giftExpiryDate=" + giftExpiryDate
                    + ", isDefault=" + isDefault
                    + '}';
        }
    }
}
