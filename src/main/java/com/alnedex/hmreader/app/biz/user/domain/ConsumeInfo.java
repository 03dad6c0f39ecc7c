/*
 * Plain data holder for one consumption record: four public string fields, each null until set,
 * and a toString that prints all of them.
 */
package com.alnedex.hmreader.app.biz.user.domain;

public class ConsumeInfo {

    public String chargeDetail;
    public String giftChargeDetail;
    public String bookToken;
    public String createTime;

    @Override
    public String toString() {
        return "ConsumeInfo{" +
                "chargeDetail='" + chargeDetail + '\'' +
                ", giftChargeDetail='" + giftChargeDetail + '\'' +
                ", bookToken='" + bookToken + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
