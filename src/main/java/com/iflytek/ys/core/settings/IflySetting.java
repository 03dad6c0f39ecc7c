/*
 * Keeps one instance per preferences name in a static map. createInstance builds an instance on
 * first use, while getInstance only looks one up. Reads return null for missing keys, and writes
 * go through apply.
 */
package com.iflytek.ys.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 以 SharedPreferences 保存的设置，按名称创建并取用
 */
public class IflySetting implements ISettings {
    private static final Map<String, IflySetting> sInstances = new HashMap<String, IflySetting>();

    private final SharedPreferences mPreferences;

    private IflySetting(Context context, String name) {
        // Using the application context keeps a caller's Activity from being held by the cached
        // instance.
        mPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized IflySetting createInstance(Context context, String name) {
        IflySetting setting = sInstances.get(name);
        // A repeated name returns the cached instance and ignores the new context.
        if (setting == null) {
            setting = new IflySetting(context, name);
            sInstances.put(name, setting);
        }
        return setting;
    }

    /**
     * @return 未用 {@link #createInstance(Context, String)} 创建时为 null
     */
    public static synchronized IflySetting getInstance(String name) {
        return sInstances.get(name);
    }

    @Override
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    @Override
    public void setSetting(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        mPreferences.edit().putString(key, value).apply();
    }
}
