/*
 * Maps one recharge record JSON object onto RechargeInfo, taking the pay channel name, bookToken,
 * creation time and expiry as strings, each empty when its key is absent; parse delegates to
 * parseRechargeInfo.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.user.domain.RechargeInfo;

import org.json.JSONObject;

public class RechargeParser extends AbstractParser{
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parseRechargeInfo(json);
    }

    public RechargeInfo parseRechargeInfo(JSONObject json) throws Exception{
        RechargeInfo rechargeInfo = new RechargeInfo();
        rechargeInfo.payChannelName = json.optString("payChannelName");
        rechargeInfo.bookToken = json.optString("bookToken");
        rechargeInfo.createTime = json.optString("createTime");
        rechargeInfo.expiry = json.optString("expiry");
        return rechargeInfo;
    }
}
