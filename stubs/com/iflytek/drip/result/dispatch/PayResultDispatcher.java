// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip.result.dispatch;

import java.util.Map;

/** Takes a channel's pay result; the stand-in keeps no payments, so nothing is recorded as paid. */
public class PayResultDispatcher {

    private final String channel;

    private PayResultDispatcher(String channel) {
        this.channel = channel;
    }

    public static PayResultDispatcher forChannel(String channel) {
        return new PayResultDispatcher(channel);
    }

    public void dispatch(String payId, Map<String, String> result) {
    }
}
