/*
 * Static wrapper around the private preferences file "stats_sdk_settings". It holds per-type
 * upload times, a daily data-traffic counter, the active-log string and the config time. init must
 * run first: until then preferences is null, the helpers catch the resulting exception, reads
 * return their defaults and writes are lost. The synchronized methods serialize their
 * read-modify-write sequences on the class lock; the plain get/set helpers are not synchronized.
 */
package com.iflytek.statssdk.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.log.SdkLog;

public final class LogSettings
{
  private static SharedPreferences preferences;

  public static void init(Context context)
  {
    // Keeps one static reference; a second init replaces it.
    preferences = context.getSharedPreferences("stats_sdk_settings", Context.MODE_PRIVATE);
  }

  /**
   * A window lasts 86400000 ms (24 hours) from the stored start. If the window started at T, a
   * call at T+2h returns the stored total. A call at T+25h, or the first call ever (start 0),
   * resets the total to 0 and starts a new window at now. Math.abs also resets when the clock
   * moved back more than a day.
   */
  public static synchronized long getDailyDataTraffic() {
    long dailyDataTraffic = 0l;
    long currentTimeMillis = System.currentTimeMillis();
    long lastTime = getLong("settings_record_data_traffic_time");
    long millis = Math.abs(currentTimeMillis - lastTime);
    if (millis > 86400000L) {
      setLong("settings_record_data_traffic_time", currentTimeMillis);
      setLong("settings_used_data_traffic", dailyDataTraffic);
    }
    else {
      dailyDataTraffic = getLong("settings_used_data_traffic");
    }
    return dailyDataTraffic;
  }

  /**
   * Adds to the stored total without checking the window; only getDailyDataTraffic starts a new
   * one.
   */
  public static synchronized void addDataTraffic(long dataTraffic) {
    long dayRegisterTraffic = getLong("settings_used_data_traffic");
    dayRegisterTraffic += dataTraffic;
    setLong("settings_used_data_traffic", dayRegisterTraffic);
  }

  public static synchronized void setLastUploadTime(String type, long time)
  {
    // Each type gets its own key, so types are tracked independently.
    setLong("settings_last_upload_time_" + type, time);
  }

  public static synchronized long getLastUploadTime(String type) {
    return getLong("settings_last_upload_time_" + type);
  }

  public static synchronized String getLastGetConfigTime()
  {
    return getString("last_get_config_time", "");
  }

  public static synchronized String getActiveLogString()
  {
    return getString("active_log_string", null);
  }

  public static synchronized void setActiveLogString(String logs)
  {
    setString("active_log_string", logs);
  }

  public static void setString(String key, String value)
  {
    try {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(key, value);
      // commit writes synchronously on the calling thread; a failure is only logged, and only when
      // debug logging is on.
      editor.commit();
    } catch (Exception e) {
      if (Logging.isDebugLogging())
        SdkLog.debug("LogSettings", "setSettings(), key is " + key + ", value is " + value, e);
    }
  }

  public static void setFlag(String key) {
    try { SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(key, true);
      editor.commit();
    } catch (Exception e) {
      if (Logging.isDebugLogging())
        SdkLog.debug("LogSettings", "setSettings(), key is " + key + ", value is " + true, e);
    }
  }

  public static void setLong(String key, long value)
  {
    try {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putLong(key, value);
      editor.commit();
    } catch (Exception e) {
      if (Logging.isDebugLogging())
        SdkLog.debug("LogSettings", "setSettings(), key is " + key + ", value is " + value, e);
    }
  }

  public static boolean getFlag(String key)
  {
    boolean result = false;
    try {
      result = preferences.getBoolean(key, false);
    } catch (Exception e) {
      if (Logging.isDebugLogging()) {
        SdkLog.info("LogSettings", "getBoolean()", e);
      }
    }
    return result;
  }

  /**
   * A missing key reads as 0, so callers treat an unset time as long ago.
   */
  public static long getLong(String key)
  {
    long value = 0l;
    try {
      value = preferences.getLong(key, 0l);
    }
    catch (Exception e) {
      if (Logging.isDebugLogging()) {
        SdkLog.info("LogSettings", "getLongSetting()", e);
      }
    }
    return value;
  }

  public static String getString(String key, String defVal)
  {
    String value = defVal;
    try {
      value = preferences.getString(key, defVal);
    } catch (Exception e) {
      if (Logging.isDebugLogging())
        SdkLog.info("LogSettings", "getString()", e);
    }
    return value;
  }
}
