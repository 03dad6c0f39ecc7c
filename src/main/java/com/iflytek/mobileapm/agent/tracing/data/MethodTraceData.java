/*
 * Carries a single timed call under the key "mtd". The constructor sets the total to the call's
 * duration, the count to 1 and the maximum to that same duration. asJson writes the name, total
 * and count as "n", "v" and "c".
 */
package com.iflytek.mobileapm.agent.tracing.data;

import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.ApmDataType;

import org.json.JSONException;
import org.json.JSONObject;

/** One or more timed calls of a method, named "class#method". */
public final class MethodTraceData implements ApmData {

    public static final String KEY = "mtd";

    private final String name;
    private final double value;
    private final int count;
    private final double maxValue;

    /**
     * For a 20.5 ms call, value and maxValue are both 20.5 and count is 1.
     */
    public MethodTraceData(String name, double millis) {
        this.name = name;
        this.value = millis;
        this.count = 1;
        this.maxValue = millis;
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
        return ApmDataType.STATISTICAL;
    }

    public double getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public double getMaxValue() {
        return maxValue;
    }

    @Override
    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("n", name);
            json.put("v", value);
            json.put("c", count);
        } catch (JSONException e) {
            // plain values only
        }
        return json;
    }
}
