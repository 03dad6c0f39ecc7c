/*
 * A static key-value store over one private SharedPreferences file. init must run first, because
 * every access goes through the prefs field. Typed setters commit synchronously and log failures
 * instead of throwing. Typed getters return a default (false, 0, or null) when a key is missing,
 * its stored type differs, or the read fails. The synchronized helpers build composite keys or do
 * read-modify-write steps on top of these primitives.
 */
package com.iflytek.dripdevicebinding.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings store backed by SharedPreferences, holding string/integer/long/float/boolean
 * key-value pairs.
 */
public class SettingsStore {
    /**
     * Key names for values kept in the preferences file. Renaming one leaves any value stored
     * under the old name unread.
     */
    public static final String ORIGIN_CHANNEL = "origin_channel";
    public static final String CURRENT_VERSION = "current_version";
    public static final String DEVICE_ACTIVE = "device_active";
    public static final String SETTINGS_USED_DATA_TRAFFIC = "settings_used_data_traffic";
    public static final String SETTINGS_RECORD_DATA_TRAFFIC_TIME = "settings_record_data_traffic_time";
    public static final String SETTINGS_LAST_UPLOAD_TIME = "settings_last_upload_time";
    public static final String SETTINGS_LOG_TYPES = "settings_log_types";
    public static final String LAST_ANON_LOGIN_TIME = "last_anon_login_time";
    public static final String ACTIVE_LOG_STRING = "active_log_string";
    public static final String LAST_UPLOAD_ACTIVE_TIME = "last_upload_active_time";
    public static final String LAST_UPLOAD_ACTIVE_SUCCESS_TIME = "last_upload_active_success_time";
    public static final String LAST_GET_CONFIG_TIME = "last_get_config_time";
    private static final String TAG = "LogSettings";
    /**
     * The file name that init opens. Changing it makes all previously saved values unreachable.
     */
    private static final String PREFS_NAME = "Device_Binding_settings";
    public static final String SETTINGS_FILE_NAME = "ify_settings";

    // user id
    public static final String IFLY_UID = "ifly_uid";
    public static final String PHONE_NO = "phone_no";

    public static final String LAST_NET_TRIGGER_UP_TIME = "last_net_trigger_up_time";
    public static final String SUCCESS_TRIGGER_CTRL_TIME = "success_trigger_ctrl_time";

    /**
     * Null until init runs. Before that, setters and getters fail inside their try blocks, and
     * containsKey throws.
     */
    private static SharedPreferences prefs;

    /**
     * Uses MODE_PRIVATE so the file belongs to this app only. Calling init again simply points at
     * the same named file.
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Read-modify-write on a running total. A missing key starts at 0, so stored 500 plus 200
     * gives 700. Synchronization only orders this against the other synchronized helpers, not
     * against direct setLong calls.
     */
    public synchronized static void addUsedDataTraffic(long bytes) {
        long oldTraffic = getLong(SETTINGS_USED_DATA_TRAFFIC);
        oldTraffic += bytes;
        setLong(SETTINGS_USED_DATA_TRAFFIC, oldTraffic);
    }

    /**
     * Each log type gets its own key, e.g. type "crash" is stored under
     * "settings_last_upload_time_crash". A missing entry reads as 0.
     */
    public synchronized static void setLastUploadTime(String logType, long time) {
        setLong(SETTINGS_LAST_UPLOAD_TIME + "_" + logType, time);
    }

    public synchronized static long getLastUploadTime(String logType) {
        return getLong(SETTINGS_LAST_UPLOAD_TIME + "_" + logType);
    }

    /**
     * Returns "" rather than null when nothing has been saved. getActiveLogString and getLogTypes
     * return null in that case.
     */
    public synchronized static String getLastGetConfigTime() {
        return getStringOr(LAST_GET_CONFIG_TIME, "");
    }

    public synchronized static void setLastGetConfigTime(String time) {
        setString(LAST_GET_CONFIG_TIME, time);
    }

    public synchronized static String getActiveLogString() {
        return getString(ACTIVE_LOG_STRING);
    }

    public synchronized static void setActiveLogString(String logString) {
        setString(ACTIVE_LOG_STRING, logString);
    }

    public synchronized static void setLogTypes(String logTypes) {
        setString(SETTINGS_LOG_TYPES, logTypes);
    }

    public synchronized static String getLogTypes() {
        return getString(SETTINGS_LOG_TYPES);
    }

    /**
     * Not wrapped in try, so it throws if init has not run.
     */
    public static boolean containsKey(String key) {
        return prefs.contains(key);
    }

    /**
     * commit writes synchronously on the calling thread. Any exception, including one caused by a
     * null prefs before init, is swallowed and logged only when Logger2 is enabled. The other
     * typed setters follow the same pattern.
     */
    public static void setString(String key, String value) {
        try {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(key, value);
            prefsEditor.commit();
        } catch (Exception e) {
            if (Logger2.isEnabled()) {
                Logger2.debugWithError(TAG, "setSettings(), key is " + key + ", value is " + value, e);
            }
        }
    }

    public static void setInt(String key, int value) {
        try {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt(key, value);
            prefsEditor.commit();
        } catch (Exception e) {
            if (Logger2.isEnabled()) {
                Logger2.debugWithError(TAG, "setSettings(), key is " + key + ", value is " + value, e);
            }
        }
    }

    public static void setBoolean(String key, boolean value) {
        try {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(key, value);
            prefsEditor.commit();
        } catch (Exception e) {
            if (Logger2.isEnabled()) {
                Logger2.debugWithError(TAG, "setSettings(), key is " + key + ", value is " + value, e);
            }
        }
    }

    public static void setLong(String key, long value) {
        try {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong(key, value);
            prefsEditor.commit();
        } catch (Exception e) {
            if (Logger2.isEnabled()) {
                Logger2.debugWithError(TAG, "setSettings(), key is " + key + ", value is " + value, e);
            }
        }
    }

    public static void setFloat(String key, float value) {
        try {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putFloat(key, value);
            prefsEditor.commit();
        } catch (Exception e) {
            if (Logger2.isEnabled()) {
                Logger2.debugWithError(TAG, "setSettings(), key is " + key + ", value is " + value, e);
            }
        }
    }

    public static boolean getBoolean(String key) {
        return getBooleanOr(key, false);
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException; this
     * is caught and the default is returned.
     */
    public static boolean getBooleanOr(String key, boolean defaultValue) {
        boolean result = defaultValue;

        try {
            result = prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {
            if (Logger2.isEnabled()) {
                Logger2.errorWithThrowable(TAG, "getBoolean()", e);
            }
        }

        return result;
    }

    public static int getInt(String key) {
        return getIntOr(key, 0);
    }

    /**
     * Same fallback as getBooleanOr: a missing key, a wrong stored type or an uninitialized store
     * all yield defaultValue.
     */
    public static int getIntOr(String key, int defaultValue) {
        int val = defaultValue;

        try {
            val = prefs.getInt(key, defaultValue);
        } catch (Exception e) {
            if (Logger2.isEnabled()) {
                Logger2.errorWithThrowable(TAG, "getSetting()", e);
            }
        }

        return val;
    }

    /**
     * The int literal 0 widens to 0.0f as the default.
     */
    public static float getFloat(String key) {
        return getFloatOr(key, 0);
    }

    public static float getFloatOr(String key, float defaultValue) {
        float val = defaultValue;

        try {
            val = prefs.getFloat(key, defaultValue);
        } catch (Exception e) {
            if (Logger2.isEnabled()) {
                Logger2.errorWithThrowable(TAG, "getLongSetting()", e);
            }
        }

        return val;
    }

    public static long getLong(String key) {
        return getLongOr(key, 0);
    }

    /**
     * Used by addUsedDataTraffic and getLastUploadTime, so a wrong stored type makes those read 0.
     */
    public static long getLongOr(String key, long defaultValue) {
        long val = defaultValue;

        try {
            val = prefs.getLong(key, defaultValue);
        } catch (Exception e) {
            if (Logger2.isEnabled()) {
                Logger2.errorWithThrowable(TAG, "getLongSetting()", e);
            }
        }

        return val;
    }

    /**
     * Returns null, not "", for a missing key.
     */
    public static String getString(String key) {
        return getStringOr(key, null);
    }

    public static String getStringOr(String key, String defaultValue) {
        String val = defaultValue;

        try {
            val = prefs.getString(key, defaultValue);
        } catch (Exception e) {
            if (Logger2.isEnabled()) {
                Logger2.errorWithThrowable(TAG, "getString()", e);
            }
        }

        return val;
    }

    /**
     * Returns the shared instance for direct access; it is null before init.
     */
    public static SharedPreferences getPreferences() {
        return prefs;
    }
}
