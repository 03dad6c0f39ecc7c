/*
 * Base for typed key-value stores, each backed by its own private SharedPreferences file. The file
 * name is built from IflyHelper.getPackageName(), ".module." and the subclass's
 * sharedPreferenceName(). Writes go through apply(), so reads see them at once while the disk
 * write happens in the background. Reads return fixed defaults when a key is missing.
 */
package com.iflytek.lab.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.lab.IflyApplication;

public abstract class AbstractSharedPreference implements ISharedPreference {

    protected final SharedPreferences sharedPreferences;

    protected String logTag() {
        return "ISharedPreference";
    }

    /**
     * sharedPreferenceName() runs inside this constructor, before subclass field initializers run,
     * so it must not rely on subclass instance fields.
     */
    protected AbstractSharedPreference() {
        String spName = IflyHelper.getPackageName() + ".module." + sharedPreferenceName();
        sharedPreferences = IflyApplication.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    @Override
    public void putStringAsync(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key) {
        return getString(key, "");
    }

    @Override
    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    @Override
    public void putBooleanAsync(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public void putFloatAsync(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    @Override
    public float getFloat(String key) {
        // -1000 is the default for getFloat, getInt and getLong when no default is passed.
        return getFloat(key, -1000);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    @Override
    public void putIntAsync(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    @Override
    public int getInt(String key) {
        return getInt(key, -1000);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // Only getInt falls back to the default on an exception, such as a ClassCastException when
        // the key holds a value of another type; the other getters let it propagate.
        try {
            return sharedPreferences.getInt(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public void putLongAsync(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    @Override
    public long getLong(String key) {
        return getLong(key, -1000);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    @Override
    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * 获取 SharedPreferences 文件名中的模块名部分
     *
     * @return 模块名
     */
    protected abstract String sharedPreferenceName();
}
