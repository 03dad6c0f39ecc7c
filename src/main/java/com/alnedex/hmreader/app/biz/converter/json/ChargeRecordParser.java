/*
 * Copies four text fields of one charge record into a ConsumeInfo: chargeDetail, bookToken,
 * createTime and giftChargeDetail. Absent keys are stored as empty strings, and parse forwards to
 * parseChargeRecord and returns its result as Object.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.user.domain.ConsumeInfo;

import org.json.JSONObject;

public class ChargeRecordParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jo) throws Exception {
        return parseChargeRecord(jo);
    }

    public ConsumeInfo parseChargeRecord(JSONObject jo) throws Exception {
        ConsumeInfo info = new ConsumeInfo();
        info.chargeDetail = jo.optString("chargeDetail");
        info.bookToken = jo.optString("bookToken");
        info.createTime = jo.optString("createTime");
        info.giftChargeDetail =  jo.optString("giftChargeDetail");
        return info;
    }
}
