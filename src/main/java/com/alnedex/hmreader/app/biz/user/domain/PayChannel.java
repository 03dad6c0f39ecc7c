/*
 * Serializable pay channel with a display name and a channel identifier, plus string constants for
 * the known identifiers, including in-app and wap variants.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class PayChannel implements Serializable {

    //普通支付
    public final static String ALIPAY = "alipay";
    /**
     * The identifiers are lowercase, and String.equals is case-sensitive, so channel must match
     * their case exactly.
     */
    public final static String WXPAY = "wxpay";
    public final static String MZPAY_IAP = "mzpay_iap";
    //华为
    public final static String HWPAY_IAP = "hwpay_iap";
    //wap支付
    public final static String ALIPAY_WAP = "alipay_wap";
    public final static String WXPAY_WAP = "wxpay_wap";

    /**
     * 支付渠道名称 : 支付宝/微信
     */
    public String name;

    /**
     * 支付渠道标识，如alipay,wxpay.
     */
    public String channel;

    @Override
    public String toString() {
        return "{"
                + "name='" + name + '\''
                + ", channel='" + channel + '\''
                + '}';
    }
}
