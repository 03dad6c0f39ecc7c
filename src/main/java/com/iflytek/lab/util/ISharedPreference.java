/*
 * Contract for typed key-value preference storage: getters with or without a caller default,
 * removal, and put methods named as asynchronous.
 */
package com.iflytek.lab.util;

public interface ISharedPreference {

	String TAG = "ISharedPreference";

	long getLong(String key);

	long getLong(String key, long defaultValue);

	int getInt(String key);

	int getInt(String key, int defaultValue);

	String getString(String key);

	String getString(String key, String defaultValue);

	boolean getBoolean(String key);

	boolean getBoolean(String key, boolean defaultValue);

	float getFloat(String key);

	float getFloat(String key, float defaultValue);

	void remove(String key);

	void putFloatAsync(String key, float value);

	void putIntAsync(String key, int value);

	void putLongAsync(String key, long value);

	void putStringAsync(String key, String value);

	void putBooleanAsync(String key, boolean value);

	/**
	 * Empty nested interface with no members.
	 */
	public static interface IKey {
	}
}
