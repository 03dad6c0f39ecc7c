/*
 * Creates payment orders for recharge items and VIP purchases, and syncs the pay result of an
 * order. Each method enqueues one request through RequestManager2 and has a dedicated parser read
 * a named data node for the caller's callback. Each then returns a NetworkHandler around the call.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase4;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.PayOrderParser;
import com.alnedex.hmreader.app.biz.converter.json.OrderStatusParser;
import com.alnedex.hmreader.app.biz.user.domain.OrderStatus;
import com.alnedex.hmreader.app.biz.user.domain.PayOrderInfo;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import okhttp3.Call;

public class OrderApi {


    /**
     * chargeChildId is sent as rechargeChildId, together with channel and a device id read from
     * the app context. The orderResult node is parsed into PayOrderInfo.
     */
    public CallHandler createPayOrder(long chargeChildId, String channel, ActionCallback<PayOrderInfo> callback) {
        Call call = RequestManager2.getInstance().enqueueRequest(
                HttpRequest.create()
                        .useGet()
                        .addParam("rechargeChildId", chargeChildId)
                        .addParam("channel", channel)
                        .addParam("deviceId", IflyHelper.getDeviceId(HMApp.getApp()))
                        .setDataNodeName("orderResult")
                        .setParser(PayOrderParser.class)
                        .setUrl(UrlConfig.getPayOrderUrl())
                        .setCallback(callback));
        return new NetworkHandler(call);
    }

    /**
     * Only orderNo carries a value here; orderStatus and paySign are sent as empty strings. The
     * syncOrder node is parsed into OrderStatus.
     */
    public CallHandler syncPayResult(String orderNo, ActionCallback<OrderStatus> callback) {
        Call call = RequestManager2.getInstance().enqueueRequest(
                HttpRequest.create()
                        .useGet()
                        .addParam("orderNo", orderNo)
                        .addParam("orderStatus", "")
                        .addParam("paySign", "")
                        .setDataNodeName("syncOrder")
                        .setParser(OrderStatusParser.class)
                        .setUrl(UrlConfig.getSyncPayResultUrl())
                        .setCallback(callback));
        return new NetworkHandler(call);
    }

    /**
     * Unlike createPayOrder, this uses POST and sends vipId. Parsing into PayOrderInfo is the
     * same.
     */
    public CallHandler createVipPayOrder(long vipChargeId, String channel, ActionCallback<PayOrderInfo> callback) {
        Call call = RequestManager2.getInstance().enqueueRequest(
                HttpRequest.create()
                        .usePost()
                        .addParam("vipId", vipChargeId)
                        .addParam("channel", channel)
                        .addParam("deviceId", IflyHelper.getDeviceId(HMApp.getApp()))
                        .setDataNodeName("orderResult")
                        .setParser(PayOrderParser.class)
                        .setUrl(UrlConfig.getVipPayOrderUrl())
                        .setCallback(callback));
        return new NetworkHandler(call);
    }
}
