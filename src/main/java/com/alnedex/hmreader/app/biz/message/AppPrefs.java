package com.alnedex.hmreader.app.biz.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * Preferences of the message module.
 */
public class AppPrefs {

    private static final AppPrefs instance = new AppPrefs();

    public static AppPrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return HMApp.getApp().getSharedPreferences("lib_biz_message", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBooleanAsync(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
