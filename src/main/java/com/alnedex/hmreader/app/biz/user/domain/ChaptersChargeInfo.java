/*
 * Serializable charge summary for a range of chapters, with the amounts kept as strings. Every
 * string field except vouDeduct starts as "", so an unset field reads as empty; vouDeduct starts
 * as null.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ChaptersChargeInfo implements Serializable {
    /**
     * 获取下载设置时，该字段就为空字符串
     */
    public String bookId = "";
    /**
     * 总价，分
     */
    public String totalPrice = "";
    public int chargeChapters;

    /**
     * 总优惠价，分
     */
    public String totalPromotionPrice = "";
    public int downChapters;
    /**
     * 计费方式
     */
    public String chargeMode = "";

    /**
     * 代金券抵扣
     */
    public String vouDeduct;

}
