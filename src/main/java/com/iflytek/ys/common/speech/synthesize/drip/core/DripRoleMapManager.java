/*
 * A lazily created singleton that holds a role-name translation map. At construction it loads the
 * map from a persisted settings string, and falls back to a small built-in map when no string is
 * stored. setRoleMap replaces the map's contents from a new "key:value;key:value" string and
 * persists that string, so the next construction loads it. getMapRole returns null for any role
 * not in the map.
 */
package com.iflytek.ys.common.speech.synthesize.drip.core;

import com.iflytek.ys.common.speech.utils.TtsSettings;
import com.iflytek.ys.core.util.log.Logging;

import java.util.HashMap;
import java.util.Map;

public class DripRoleMapManager {

	public static final String GLOBAL_CONFIG_DRIP_ROLE_MAP 		= "drip_role_map";

	/**
	 * tts 说话人映射表
	 */
	private static final String SETTING_DRIP_ROLE_MAP = "setting_drip_role_map";
	private static final String TAG = "DripRoleMapManager";
	private static final String ITEM_SPLITTER = ";";
	private static final String MAP_SPLITTER = ":";
	private final Map<String, String> mRoleMap;

	private static DripRoleMapManager mInstance = null;

	private DripRoleMapManager() {
		Map<String, String> map = loadCache(getStringFromSettings());
		// loadCache returns null only for a null string; a stored empty string gives an empty map,
		// not the defaults.
		mRoleMap = (map == null ? getDefaultMap() : map);
	}

	private Map<String, String> getDefaultMap() {
		Map<String, String> map = new HashMap<String, String>();

		// add some default role names
		map.put("Steve_CE", "pe_Steve");
		map.put("Steve", "pe_Steve");

		return map;
	}

	/**
	 * Creates the instance once, on first use; settings are read at that moment.
	 */
	public static DripRoleMapManager getInstance() {
		if (mInstance == null) {
			synchronized (DripRoleMapManager.class) {
				if (mInstance == null) {
					mInstance = new DripRoleMapManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * A plain map lookup, so a role with no entry yields null.
	 */
	public String getMapRole(String role) {
		return mRoleMap.get(role);
	}

	/**
	 * Clears the map, refills it from the parsed string and then stores the raw string as given.
	 * Example: "a:b;c" leaves only a mapped to b.
	 */
	public synchronized void setRoleMap(String roleMapStr) {
		Logging.d("DripRoleMapManager", "setRoleMap()| roleMapStr= " + roleMapStr);
		mRoleMap.clear();
		mRoleMap.putAll(loadCache(roleMapStr));

		setCacheToSettings(roleMapStr);
	}

	private Map<String, String> loadCache(String roleMapStr) {
		Map<String, String> map = null;

		if (roleMapStr != null) {
			map = new HashMap<String, String>();
			// Example: "A:x;B:y:z;C" gives A to x and B to y; "C" has no ":" and is dropped, and
			// segments after the second are ignored. For a duplicate key, the last occurrence
			// wins.
			String[] items = roleMapStr.split(ITEM_SPLITTER);
			for (String item : items) {
				String[] parts = item.split(MAP_SPLITTER);
				if (parts.length >= 2) {
					map.put(parts[0], parts[1]);
				}
			}
		}

		return map;
	}

	/**
	 * Joins the entries as key:value with ";" and then removes the trailing ";". A null or empty
	 * map stores "".
	 */
	private void setCache(Map<String, String> map) {
		StringBuilder stringBuilder = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				stringBuilder.append(entry.getKey()).append(MAP_SPLITTER).append(entry.getValue())
						.append(ITEM_SPLITTER);
			}
		}

		if (stringBuilder.length() > 0) {
			stringBuilder.delete(stringBuilder.length() - ITEM_SPLITTER.length(),
					stringBuilder.length());
		}

		setCacheToSettings(stringBuilder.toString());
	}

	private String getStringFromSettings() {
		return TtsSettings.getSettings().getString(SETTING_DRIP_ROLE_MAP);
	}

	private void setCacheToSettings(String roleMapStr) {
		TtsSettings.getSettings().setSetting(SETTING_DRIP_ROLE_MAP, roleMapStr);
	}
}
