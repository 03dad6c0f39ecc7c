/*
 * Data holder for a gift from an activity: its type, amount, expiry value, picture URL and
 * description.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

@Keep
public class ParticipateOppActivity {

    public static int GIFT_TYPE = 1;
    public static int GIFT_TYPE_VOUCHERS = 2;

    public int giftType;

    public int giftAmount;

    public int giftExpiryDate;

    public String picUrl;

    public String description;

    /**
     * The log text labels the class ParticipateOppActInfo and prints giftExpiryDate as expiryDate,
     * so search logs under those names.
     */
    @Override
    public String toString() {
        return "ParticipateOppActInfo{" +
                "giftType=" + giftType +
                ", giftAmount=" + giftAmount +
                ", expiryDate=" + giftExpiryDate +
                ", picUrl='" + picUrl + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
