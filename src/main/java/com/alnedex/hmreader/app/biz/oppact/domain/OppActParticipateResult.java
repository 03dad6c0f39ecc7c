/*
 * Carries what the user received from joining an activity: the gift's kind, amount, validity in
 * days, picture and text, plus any books given.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class OppActParticipateResult {

    /**
     * The GIFT_TYPE codes run 1 to 4 for money, vouchers, books and VIP, and are named to match
     * giftType. They are not final, so they can be reassigned at runtime.
     */
    public static int GIFT_TYPE_MONEY = 1;
    public static int GIFT_TYPE_VOUCHERS = 2;
    public static int GIFT_TYPE_BOOKS = 3;
    public static int GIFT_TYPE_VIP = 4;

    //奖品种类
    public int giftType;
    //奖品数量
    public int giftAmount;
    //奖品有效天数
    public int giftExpiryDate;
    public String picUrl;
    public String description;
    //活动赠送的书籍列表
    public List<OppActBooks> oppActBooksList;

    @Override
    public String toString() {
        return "OppActParticipateResult{" +
                "giftType=" + giftType +
                ", giftAmount=" + giftAmount +
                ", giftExpiryDate=" + giftExpiryDate +
                ", picUrl='" + picUrl + '\'' +
                ", description='" + description + '\'' +
                ", oppActBooksList=" + oppActBooksList +
                '}';
    }
}
