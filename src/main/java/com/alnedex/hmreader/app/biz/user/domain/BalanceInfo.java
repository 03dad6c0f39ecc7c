/*
 * Serializable balance holder: an int balance, an int voucher balance that defaults to 0, and a
 * float VT9 balance.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class BalanceInfo implements Serializable {

    private static final long serialVersionUID = 0L;
    public int balance;
    /**
     * 代金券余额
     */
    public int vouBalance = 0;
    
    /**
     * VT9代金券余额
     */
    public float vt9Balance;


}
