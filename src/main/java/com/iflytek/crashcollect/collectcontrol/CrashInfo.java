/*
 * Holds one crash report and converts it to and from JSON under the same keys. That JSON is the
 * form in which reports are written to disk and read back.
 */
package com.iflytek.crashcollect.collectcontrol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A stored crash report. */
public class CrashInfo {

	public String appId;
	public String channelId;
	public String appVersion;
	public String uid;
	public int crashType;
	public String crashStack;
	public String threadName;
	public long crashTime;
	/**
	 * Final and kept in insertion order; entries are copied in, and the map itself is never
	 * replaced.
	 */
	public final Map<String, String> customData = new LinkedHashMap<String, String>();

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("appId", appId);
			json.put("channelId", channelId);
			json.put("appVersion", appVersion);
			json.put("uid", uid);
			json.put("crashType", crashType);
			json.put("crashStack", crashStack);
			json.put("threadName", threadName);
			json.put("crashTime", crashTime);
			// Null string fields are left out, because JSONObject.put with a null value removes
			// the key; on reading, optString's null default brings them back as null.
			json.put("customData", new JSONObject(customData));
		} catch (JSONException e) {
			// values are strings and numbers only
		}
		return json;
	}

	public static CrashInfo fromJSONObject(JSONObject json) {
		CrashInfo info = new CrashInfo();
		info.appId = json.optString("appId", null);
		info.channelId = json.optString("channelId", null);
		info.appVersion = json.optString("appVersion", null);
		info.uid = json.optString("uid", null);
		// Missing numeric keys read back as 0.
		info.crashType = json.optInt("crashType");
		info.crashStack = json.optString("crashStack", null);
		info.threadName = json.optString("threadName", null);
		info.crashTime = json.optLong("crashTime");
		JSONObject custom = json.optJSONObject("customData");
		if (custom != null) {
			Iterator<String> keys = custom.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each custom value is read back as text, so a non-string value in the JSON
				// becomes its string form.
				info.customData.put(key, custom.optString(key));
			}
		}
		return info;
	}

	@Override
	public String toString() {
		// Gives the same JSON text that CrashCollector writes to disk.
		return toJSONObject().toString();
	}
}
