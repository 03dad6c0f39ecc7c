/*
 * A process-wide singleton over the private preferences file crashcollect_mimosa. The first
 * getInstance call fixes the context, and later calls ignore the one they pass.
 */
package com.iflytek.crashcollect.mimosa;

import android.content.Context;
import android.content.SharedPreferences;

/** The mimosa settings sent by the stats server, kept in preferences; "enable" = "1" or "true" turns it on. */
public class MimosaConfig {

	private static MimosaConfig instance;

	private final SharedPreferences preferences;

	private MimosaConfig(Context context) {
		preferences = context.getSharedPreferences("crashcollect_mimosa", Context.MODE_PRIVATE);
	}

	public static synchronized MimosaConfig getInstance(Context context) {
		if (instance == null) {
			instance = new MimosaConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public void put(String key, String value) {
		// apply writes to disk in the background, but isEnabled on this instance sees the new
		// value at once.
		preferences.edit().putString(key, value).apply();
	}

	public boolean isEnabled() {
		String value = preferences.getString("enable", null);
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}
}
