package com.iflytek.crashcollect.base;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the app's own data for a crash report. */
public class CrashInfoFiller {

	/**
	 * Keeps insertion order; a later entry with the same key replaces the earlier value.
	 */
	private final Map<String, String> customData = new LinkedHashMap<String, String>();

	/**
	 * A null map is ignored.
	 */
	public void addCustomData(Map<String, String> data) {
		if (data != null) {
			customData.putAll(data);
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, String> getCustomData() {
		return customData;
	}
}
