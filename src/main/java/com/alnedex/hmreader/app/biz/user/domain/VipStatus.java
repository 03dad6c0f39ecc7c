/*
 * Serializable snapshot of a user's membership. status says whether the user is a member, and
 * detailStatus refines that, with its meaning depending on status. Each boolean helper combines
 * the two fields; autoRenew counts as on only when it is exactly 1.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class VipStatus implements Serializable {

    public static final int STATUS_NOT_VIP = 0;
    public static final int STATUS_VIP = 1;

    /**
     * The detailStatus codes reuse 1 and 2 in both groups: with status 0, 1 means never opened and
     * 2 means expired; with status 1, 1 means open and 2 means about to expire.
     */
    public static int NOT_VIP_NOT_OPEN_BEFORE = 1;
    public static int NOT_VIP_EXPIRED = 2;

    public static int IS_VIP_DETAIL_STATUS_OPEN = 1;
    public static int IS_VIP_DETAIL_STATUS_EXPIRE = 2;


    public int status;
    public int detailStatus;
    public long expireTime;
    public int autoRenew;
    public long renewTime;

    public boolean isVip() {
        // Compares with the literal 1, which is the same value as STATUS_VIP.
        return this.status == 1;
    }

    // 非会员，0
    public boolean isNotVip() {
        return this.status == STATUS_NOT_VIP;
    }

    // 没开通过
    public boolean isNotOpenVip() {
        return this.status == STATUS_NOT_VIP && this.detailStatus == NOT_VIP_NOT_OPEN_BEFORE;
    }

    // 会员过期
    public boolean isVipExpired() {
        return this.status == STATUS_NOT_VIP && this.detailStatus == NOT_VIP_EXPIRED;
    }

    // 快过期会员，实际是 1
    public boolean isVipFastExpired() {
        return this.status == STATUS_VIP && this.detailStatus == IS_VIP_DETAIL_STATUS_EXPIRE;
    }

    /**
     * Uses the same condition as isNotOpenVip.
     */
    public boolean isVipNotOpen() {
        return this.status == STATUS_NOT_VIP && this.detailStatus == NOT_VIP_NOT_OPEN_BEFORE;
    }

    public boolean isAutoRenew() {
        return autoRenew == 1;
    }

    @Override
    public String toString() {
        return "VipStatus{" +
                "status=" + status +
                ", detailStatus=" + detailStatus +
                ", expireTime=" + expireTime +
                ", autoRenew=" + autoRenew +
                ", renewTime=" + renewTime +
                '}';
    }
}
