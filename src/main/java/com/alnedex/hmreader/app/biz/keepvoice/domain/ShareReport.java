/*
 * Two int figures of a share report, speedTime and remainTime, both printed by toString.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

@Keep
public class ShareReport {

    public int speedTime;
    public int remainTime;

    @Override
    public String toString() {
        return "ShareReport{" +
                "speedTime=" + speedTime +
                ", remainTime=" + remainTime +
                '}';
    }
}
