/*
 * Holds one slow call under the key "mtr", apart from the aggregated "mtd" data. It serializes the
 * name as "n", the wall-clock start time as "t" and the duration in milliseconds as "v".
 */
package com.iflytek.mobileapm.agent.tracing;

import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.ApmDataType;

import org.json.JSONException;
import org.json.JSONObject;

/** One timed call, kept as it is. */
public final class TraceRecord implements ApmData {

    public static final String KEY = "mtr";

    private final String name;
    private final long timestamp;
    private final double millis;

    public TraceRecord(String name, long timestamp, double millis) {
        this.name = name;
        this.timestamp = timestamp;
        this.millis = millis;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ApmDataType getType() {
        // Reported as statistical data, like the aggregated method timings.
        return ApmDataType.STATISTICAL;
    }

    @Override
    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("n", name);
            json.put("t", timestamp);
            json.put("v", millis);
        } catch (JSONException e) {
            // plain values only
        }
        return json;
    }
}
