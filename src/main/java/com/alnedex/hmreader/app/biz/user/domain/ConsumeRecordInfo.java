/*
 * Plain bean for one consumption record, with private string fields for the content name, pay
 * mode, fee, charge time and a plus/minus flag. Each field has a getter and a setter that assign
 * without any checks. toString prints all five fields, each value in single quotes, for logging.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

@Keep
public class ConsumeRecordInfo {

    private String contentName;
    private String payMode;
    /**
     * 消费金额
     */
    private String fee;
    private String chargeTime;

    /**
     * 0；减扣；1:增加；
     */
    private String plusminus;

    public String getContentName() {
        return contentName;
    }

    public void setContentName(final String contentName) {
        this.contentName = contentName;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(final String payMode) {
        this.payMode = payMode;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(final String fee) {
        this.fee = fee;
    }

    public String getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(final String chargeTime) {
        this.chargeTime = chargeTime;
    }

    public String getPlusminus() {
        return plusminus;
    }

    /**
     * Accepts any string; nothing here limits it to the two values the field documents.
     */
    public void setPlusminus(final String plusminus) {
        this.plusminus = plusminus;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside its quotes.
        return "ConsumeRecordInfo{"
                + "contentName='" + contentName + '\''
                + ", payMode='" + payMode + '\''
                + ", fee='" + fee + '\''
                + ", chargeTime='" + chargeTime + '\''
                + ", plusminus='" + plusminus + '\''
                + '}';
    }
}
