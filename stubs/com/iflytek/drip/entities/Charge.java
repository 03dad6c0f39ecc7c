// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip.entities;

import com.iflytek.drip.exception.DripPayException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A charge from the server's pay sign: a JSON object whose "channel_result" holds the channel's fields. */
public class Charge {

    private final String channel;
    private final Map<String, Object> channelResult = new HashMap<String, Object>();

    private Charge(String channel) {
        this.channel = channel;
    }

    public static Charge from(String paySign) throws DripPayException {
        try {
            JSONObject json = new JSONObject(paySign);
            Charge charge = new Charge(json.optString("channel"));
            JSONObject result = json.optJSONObject("channel_result");
            if (result != null) {
                Iterator<String> keys = result.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    charge.channelResult.put(key, result.get(key));
                }
            }
            return charge;
        } catch (JSONException | NullPointerException e) {
            throw new DripPayException("bad pay sign");
        }
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, Object> getChannelResult() {
        return channelResult;
    }
}
