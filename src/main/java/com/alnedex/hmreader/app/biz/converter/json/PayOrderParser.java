/*
 * Builds a PayOrderInfo from an order response whose paySign field is itself a JSON document
 * encoded as a string. The raw string is kept on paySign and then parsed again into a PaySignInfo.
 * Its nested channel_result object fills a ChannelResult with merchant, product, amount and fee
 * details. Both levels are required: parsing fails if paySign is not valid JSON or if
 * channel_result is absent.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;

import org.json.JSONObject;

public class PayOrderParser extends AbstractParser {
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parsePayOrderInfo(json);
    }

    public PayOrderInfo parsePayOrderInfo(JSONObject json) throws Exception {
        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.paySign = json.optString("paySign");
        payOrderInfo.orderNo = json.optString("orderNo");

        String paySign = json.optString("paySign");
        // An absent paySign gives an empty string, and building a JSONObject from that throws a
        // JSONException, so a response without a sign cannot be parsed.
        JSONObject signJson = new JSONObject(paySign);
        PayOrderInfo.PaySignInfo psi = new PayOrderInfo.PaySignInfo();
        psi.appid = signJson.optString("appid");
        psi.channel = signJson.optString("channel");
        // optJSONObject returns null when channel_result is missing, and the reads below then
        // throw a NullPointerException.
        JSONObject cs = signJson.optJSONObject("channel_result");
        PayOrderInfo.ChannelResult channelResult = new PayOrderInfo.ChannelResult();
        channelResult.productDesc = cs.optString("productDesc");
        channelResult.sdkChannel = cs.optInt("sdkChannel");
        channelResult.amount = cs.optString("amount");
        channelResult.merchantId = cs.optString("merchantId");
        channelResult.sign = cs.optString("sign");
        channelResult.serviceCatalog = cs.optString("serviceCatalog");
        channelResult.applicationID = cs.optString("applicationID");
        channelResult.url = cs.optString("url");
        channelResult.productName = cs.optString("productName");
        channelResult.merchantName = cs.optString("merchantName");
        channelResult.currency = cs.optString("currency");
        channelResult.createTime = cs.optLong("createTime");
        channelResult.tradeNo = cs.optString("tradeNo");
        channelResult.productId = cs.optString("productId");
        channelResult.productBody = cs.optString("productBody");
        channelResult.productUnit = cs.optString("productUnit");
        channelResult.buyAmount = cs.optInt("buyAmount");
        // perPrice and totalFee fall back to NaN when absent, since that is the optDouble default,
        // while the integer reads give 0.
        channelResult.perPrice = cs.optDouble("perPrice");
        channelResult.totalFee = cs.optDouble("totalFee");
        channelResult.attach = cs.optString("attach");
        psi.channelResult = channelResult;
        // Keys inside the sign document are snake case, such as nonce_str and channel_result,
        // while the Java fields are camel case.
        psi.nonceStr = signJson.optString("nonce_str");
        psi.sign = signJson.optString("sign");

        payOrderInfo.paySignInfo = psi;

        return payOrderInfo;
    }
}
