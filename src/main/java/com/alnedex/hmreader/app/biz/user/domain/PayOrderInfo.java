/*
 * Payment order as returned for a payment request: a sign string, a structured PaySignInfo and the
 * order number. PaySignInfo carries the app id, the channel, a nonce, a ChannelResult and a
 * signature. ChannelResult holds the channel-specific payment details, such as merchant, product,
 * amount, prices and an attach value. Each class has a toString that prints its fields.
 * PayOrderInfo's output includes the nested PaySignInfo, which in turn includes its ChannelResult.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

@Keep
public class PayOrderInfo {

    /**
     * paySign is a plain string kept apart from paySignInfo; the two are filled independently and
     * nothing here ties them together.
     */
    public String paySign;
    public PaySignInfo paySignInfo;
    public String orderNo;

    @Keep
    public static class PaySignInfo {
        public String appid;//应用id
        public String channel;
        public String nonceStr;
        /**
         * This is a nested object and not a string, so the enclosing toString embeds its full
         * toString output inside quotes.
         */
        public ChannelResult channelResult;
        public String sign;

        @Override
        public String toString() {
            // The labels use snake_case, such as channel_result and nonce_str, while the fields
            // are camelCase, so log text will not match the field names exactly.
            return "PaySign{" +
                    "appid='" + appid + '\'' +
                    ", channel='" + channel + '\'' +
                    ", channel_result='" + channelResult + '\'' +
                    ", nonce_str='" + nonceStr + '\'' +
                    ", sign='" + sign + '\'' +
                    '}';
        }
    }

    @Keep
    public static class ChannelResult {
        /**
         * The only primitive field here. The other numeric fields are boxed types or strings and
         * can be null, while sdkChannel defaults to 0.
         */
        public int sdkChannel;
        public String amount;
        public String merchantId;
        public String sign;
        public String serviceCatalog;
        /**
         * 应用Id
         **/
        public String applicationID;
        /**
         * 支付宝:支付签名，发送到支付宝的就是这个数据; 其他的是商品名称
         **/
        public String url;
        /**
         * 商品名称
         **/
        public String productName;
        /**
         * 商户名称
         **/
        public String merchantName;
        /**
         * 币种
         **/
        public String currency;
        /**
         * 订单创建时间 时间戳 毫秒
         **/
        public Long createTime;
        /**
         * 订单流水号
         **/
        public String tradeNo;
        /**
         * 商品ID
         **/
        public String productId;
        /**
         * 商品描述（没长度限制）
         **/
        public String productBody;

        /**
         * 总价
         */
        public Double totalFee;

        /**
         * 商品单位（个、套、天）
         **/
        public String productUnit;
        /**
         * 购买数量
         **/
        public Integer buyAmount;
        /**
         * 单价（元）
         **/
        public Double perPrice;
        /**
         * 商品描述
         **/
        public String productDesc;
        /**
         * 原样返回（如果使用psps catalog，那么要原样返回它）
         **/
        public String attach;

        @Override
        public String toString() {
            // Prints productDesc first and then the other fields; boxed values that are null print
            // as null.
            return "ChannelResult{"
                    + "productDesc='" + productDesc + '\''
                    + ", sdkChannel=" + sdkChannel
                    + ", amount='" + amount + '\''
                    + ", merchantId='" + merchantId + '\''
                    + ", sign='" + sign + '\''
                    + ", serviceCatalog='" + serviceCatalog + '\''
                    + ", applicationID='" + applicationID + '\''
                    + ", url='" + url + '\''
                    + ", productName='" + productName + '\''
                    + ", merchantName='" + merchantName + '\''
                    + ", currency='" + currency + '\''
                    + ", createTime=" + createTime
                    + ", tradeNo='" + tradeNo + '\''
                    + ", productId='" + productId + '\''
                    + ", productBody='" + productBody + '\''
                    + ", productUnit='" + productUnit + '\''
                    + ", buyAmount=" + buyAmount
                    + ", perPrice=" + perPrice
                    + ", totalFee=" + totalFee
                    + ", attach='" + attach + '\'' + '}';
        }
    }

    @Override
    public String toString() {
        return "PayOrderInfo{"
                + "paySign='" + paySign + '\''
                + "paySignInfo='" + paySignInfo + '\''
                + ", orderNo='" + orderNo + '\''
                + '}';
    }

}
