/*
 * Holds the charge system flag. isVT9Charge is true only when chargeSys is 1; any other value
 * gives false.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

@Keep
public class LocationInfo {

    private static final int CHARGE_VT9 = 1;

    /**
     * 为0: 使用微币支付
     * 为1: 使用VT9支付
     */
    public int chargeSys;

    public boolean isVT9Charge() {
        return chargeSys == CHARGE_VT9;
    }

}
