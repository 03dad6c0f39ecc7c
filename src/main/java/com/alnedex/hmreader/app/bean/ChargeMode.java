/*
 * String codes for charge modes, compared as strings rather than numbers.
 */
package com.alnedex.hmreader.app.bean;

public interface ChargeMode {
    /**
     * 会员免费
     */
    String CHARGE_MODE_FREE = "0";
    /**
     * 按章收费
     */
    String CHARGE_MODE_CHAPTER = "1";
    /**
     * 按书收费
     */
    String CHARGE_MODE_BOOK = "2";
}
