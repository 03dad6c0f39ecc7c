/*
 * Accumulates the calls of one method under a key the caller gives, taking only the name from the
 * first MethodTraceData. value and count start at zero and change only through addValue and
 * addCount. maxValue is a public field that is written directly. asJson emits key, total, count
 * and maximum as "k", "v", "c" and "m".
 */
package com.iflytek.mobileapm.agent.tracing.metric;

import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.ApmDataType;
import com.iflytek.mobileapm.agent.tracing.data.MethodTraceData;

import org.json.JSONException;
import org.json.JSONObject;

/** The calls of one method over a period: total time, count and the longest call. */
public final class MethodAggregate implements ApmData {

    private final String key;
    private final String name;
    private double value;
    private int count;
    public double maxValue;

    public MethodAggregate(MethodTraceData first, String key) {
        this.key = key;
        this.name = first.getName();
    }

    /**
     * Sums durations: after addValue(3.0) and addValue(4.5), value is 7.5.
     */
    public void addValue(double value) {
        this.value += value;
    }

    public void addCount(int count) {
        this.count += count;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ApmDataType getType() {
        return ApmDataType.STATISTICAL;
    }

    @Override
    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("k", key);
            json.put("v", value);
            json.put("c", count);
            json.put("m", maxValue);
        } catch (JSONException e) {
            // plain values only
        }
        return json;
    }
}
