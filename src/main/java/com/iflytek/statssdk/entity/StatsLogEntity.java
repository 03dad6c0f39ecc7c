/*
 * Adds the app version and channel to the base log's JSON: toString parses the parent's JSON text,
 * puts two more keys into it and prints it again.
 */
package com.iflytek.statssdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A counted statistic, with the app version and channel it was counted under. */
public class StatsLogEntity extends LogEntity {

    public String version;
    public String channel;

    public StatsLogEntity(String eventType, String eventName, int count, String version, String channel) {
        super(eventType, eventName, count, null);
        this.version = version;
        this.channel = channel;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject(super.toString());
            json.put("version", version);
            json.put("df", channel);
            return json.toString();
        } catch (JSONException e) {
            // If the parent's text does not parse as JSON, the log is written without version and
            // channel instead of failing.
            return super.toString();
        }
    }
}
