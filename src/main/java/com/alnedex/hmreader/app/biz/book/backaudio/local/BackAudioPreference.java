/*
 * Stores background-audio settings in a private SharedPreferences file named after the app package
 * plus ".backaudio", reached through one lazily created instance. Generic typed getters and
 * setters sit under per-speaker helpers. Each helper builds its key by appending the speaker
 * string directly to a fixed prefix, so speaker "A" with prefix "key.local.back.audio" gives the
 * key "key.local.back.audioA". Some writes use commit, which blocks and reports success. Others
 * use apply, which returns at once and writes in the background.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;

/**
 * 背景音 sp偏好
 */
public class BackAudioPreference {


    private static BackAudioPreference instance;
    private SharedPreferences preferences;

    private BackAudioPreference() {
        String preferencesName = IflyHelper.getPackageName() + ".backaudio";
        preferences = IflyApplication.getApp().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // Runs whenever an instance is built, which with the singleton means the old tag key is
        // dropped at the first getInstance call in each process.
        removeLegacyTag();
    }

    public static BackAudioPreference getInstance() {
        if (instance == null) {
            instance = new BackAudioPreference();
        }
        return instance;
    }


    /**
     * Writes synchronously with commit and returns true only when the write reached storage; the
     * log line is written only on success.
     */
    public boolean saveString(String key, String value) {
        boolean success = false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        if (editor.commit()) {
            Logging.d("BackAudioPreference", "[SAVE] " + key + ":" + value);
            success = true;

        }
        return success;
    }

    /**
     * Same write as saveString but through apply, so the caller gets no result and a failed write
     * goes unreported.
     */
    public void saveStringAsync(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * A missing key yields the empty string rather than null, so callers test for emptiness, not
     * null.
     */
    public String getString(String key) {
        String value = preferences.getString(key, "");
        Logging.d("BackAudioPreference", "[GET] " + key + ":" + value);
        return value;
    }

    public String getStringOrDefault(String key, String defaultValue) {
        String value = preferences.getString(key, defaultValue);
        Logging.d("BackAudioPreference", "[GET] " + key + ":" + value);
        return value;
    }


    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        // -1000 marks "not stored"; isLongValid checks for exactly this value, so a stored value
        // of -1000 reads the same as a missing one.
        long value = preferences.getLong(key, -1000);
        Logging.d("BackAudioPreference", "[GET] " + key + ":" + value);
        return value;
    }


    public boolean saveInt(String key, int value) {
        boolean success = false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        if (editor.commit()) {
            Logging.d("BackAudioPreference", "[SAVE] " + key + ":" + value);
            success = true;
        }
        return success;
    }

    public int getInt(String key) {
        // A missing key returns -1, so getType gives -1 for a speaker whose type was never saved.
        int value = preferences.getInt(key, -1);
        Logging.d("BackAudioPreference", "[GET] " + key + ":" + value);
        return value;
    }

    public static boolean isLongValid(long value) {
        return value != -1000;
    }

    public long getStoredLong(String key) {
        return getLong(key);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean default_) {
        return preferences.getBoolean(key, default_);
    }

    /**
     * Reads the per-speaker disable flag; an unset key defaults to false, so speakers with no
     * saved flag count as enabled.
     */
    public boolean isBackAudioEnabled(String speaker) {
        return !getBoolean(KEY_DISABLE + speaker, false);
    }

    /* 试听背景音 */
    public String getPreviewUri() {
        return getString(KEY_PREVIEW_URI);
    }

    public void setPreviewUri(String uri) {
        saveStringAsync(KEY_PREVIEW_URI, uri);
    }

    public void clearPreviewUri() {
        // Removes the key outright, after which getPreviewUri returns the empty string.
        preferences.edit().remove(KEY_PREVIEW_URI).apply();
    }

    public void saveLocalUri(String speaker, String uri) {
        // Goes through the committing saveString, but its success result is dropped here.
        saveString(KEY_LOCAL_URI + speaker, uri);
    }

    public String getLocalUri(String speaker) {
        return getString(KEY_LOCAL_URI + speaker);
    }

    public void saveType(String speaker, int type) {
        saveInt(KEY_BA_TYPE_PREFIX + speaker, type);
    }

    public int getType(String speaker) {
        return getInt(KEY_BA_TYPE_PREFIX + speaker);
    }

    public void setCloseStatus(String speaker, boolean isCloseStatus) {
        Logging.i("BackAudioTrace", "setCloseStatusBackAudio key:" + KEY_IS_CLOSE_BA + speaker + ", vaule : " + isCloseStatus);
        saveBoolean(KEY_IS_CLOSE_BA + speaker, isCloseStatus);
    }

    public boolean isCloseStatus(String speaker) {
        Logging.i("BackAudioTrace", "setCloseStatusBackAudio key:" + KEY_IS_CLOSE_BA + speaker);
        // Defaults to false, so a speaker whose close flag was never written is reported as not
        // closed.
        return getBoolean(KEY_IS_CLOSE_BA + speaker, false);
    }


    /**
     * Key prefixes; the per-speaker methods append the speaker name with no separator.
     */
    private static final String KEY_DISABLE = "key_disable_ba";//是否关闭背景音
    private static final String KEY_PREVIEW_URI = "key.preview.back.audio.uri";//试听
    private static final String KEY_LOCAL_URI = "key.local.back.audio";//本地背景音
    private static final String KEY_BA_TYPE_PREFIX = "key.back.audio.type";//背景音类型
    private static final String KEY_IS_CLOSE_BA = "key.is.close.back.audio";//关闭背景音标记

    /**
     * Also called from the constructor, so the old key is cleared before any other read or write
     * on the instance.
     */
    public void removeLegacyTag() {
        preferences.edit().remove("key_back_audio_new_tag").apply();
    }

}
