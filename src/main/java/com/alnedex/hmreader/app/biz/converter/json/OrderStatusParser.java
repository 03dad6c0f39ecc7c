/*
 * Maps an order status JSON object onto OrderStatus, reading the status and order number as
 * strings and orderId as a long that becomes 0 when absent; parse delegates to parseOrderStatus.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.user.domain.OrderStatus;

import org.json.JSONObject;

public class OrderStatusParser extends AbstractParser {
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parseOrderStatus(json);
    }

    public OrderStatus parseOrderStatus(JSONObject json) throws Exception {
        OrderStatus orderStatus = new OrderStatus();
        orderStatus.orderStatus = json.optString("orderStatus");
        orderStatus.orderNo = json.optString("orderNo");
        orderStatus.orderId = json.optLong("orderId");
        return orderStatus;
    }
}
