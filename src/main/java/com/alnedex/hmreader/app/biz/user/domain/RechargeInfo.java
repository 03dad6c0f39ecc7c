/*
 * One row of recharge history: the channel name, the token amount, the creation time and the
 * expiry, all as strings. Only payChannelName has a getter, though every field is public; toString
 * prints all four.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

@Keep
public class RechargeInfo {

    public String payChannelName;
    public String bookToken;
    public String createTime;
    public String expiry;


    public String getPayChannelName() {
        return payChannelName;
    }

    @Override
    public String toString() {
        return "RechargeInfo{"
                + "payChannelName='" + payChannelName + '\''
                + ", bookToken='" + bookToken + '\''
                + ", createTime='" + createTime + '\''
                + ", expiry='" + expiry + '\''
                + '}';
    }
}
