package com.iflytek.crashcollect.mimosa;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** One event reported to the mimosa receiver: its action, time and string extras. */
public class MimosaEntity {

	public String action;
	public long time;
	public Map<String, String> extras;

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("action", action);
			// Set to epoch milliseconds when made by MimosaReceiver.
			json.put("time", time);
			// With null extras the key is left out rather than written as an empty object.
			if (extras != null) {
				json.put("extras", new JSONObject(extras));
			}
		} catch (JSONException e) {
			// values are strings and numbers only
		}
		return json;
	}

	@Override
	public String toString() {
		return toJSONObject().toString();
	}
}
