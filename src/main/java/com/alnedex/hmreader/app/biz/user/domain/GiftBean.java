/*
 * Gift record with content, source, type, amount, begin and end times, scope and flags. The boxed
 * Long times can be null, unlike the int fields.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * 礼包对象
 */
@Keep
public class GiftBean {
    /**
     * 代金券
     */
    public static final int GIFT_TYPE_CASH_COUPLE = 2;
    public String content;
    public String source;
    public int type;
    public int avlAmount;
    public Long beginTime;
    public Long endTime;
    public int scopeId;
    public String scope;
    public int expireFlag;
    public int skipType;
}
