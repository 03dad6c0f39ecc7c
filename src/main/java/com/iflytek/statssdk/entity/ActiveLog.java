package com.iflytek.statssdk.entity;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.util.time.TimeUtils;
import com.iflytek.statssdk.env.AppEnvironment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The active events of each day not yet uploaded, by name and count, kept as JSON
 * ({"yyyyMMdd": {"name": count}}).
 */
public class ActiveLog {

    private final JSONObject days;

    /**
     * Empty or unreadable saved text starts an empty record, dropping the old counts.
     */
    public ActiveLog(Context context, String saved) {
        JSONObject parsed = null;
        if (!TextUtils.isEmpty(saved)) {
            try {
                parsed = new JSONObject(saved);
            } catch (JSONException e) {
                parsed = null;
            }
        }
        days = parsed != null ? parsed : new JSONObject();
    }

    /** Counts the event for today; true when something was recorded. */
    public synchronized boolean onEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }
        // Days are keyed by the current date, so events after midnight count toward the next day.
        String today = TimeUtils.getSimpleDateFormatTime("yyyyMMdd");
        try {
            JSONObject day = days.optJSONObject(today);
            if (day == null) {
                day = new JSONObject();
                days.put(today, day);
            }
            // optInt gives 0 for a new event, so its first call stores 1; a second call on the
            // same day turns 1 into 2.
            day.put(event, day.optInt(event) + 1);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean hasChannelId() {
        return !TextUtils.isEmpty(AppEnvironment.getInstance().getChannel());
    }

    /**
     * Gives the same text the constructor reads back.
     */
    public synchronized String getSaveJsonString() {
        return days.toString();
    }

    /** One entry per day and event: date, event name and count, with the app's version and channel. */
    public synchronized String getUploadLogString() {
        JSONArray logs = new JSONArray();
        Iterator<String> dates = days.keys();
        try {
            while (dates.hasNext()) {
                String date = dates.next();
                JSONObject day = days.getJSONObject(date);
                Iterator<String> events = day.keys();
                while (events.hasNext()) {
                    String event = events.next();
                    JSONObject log = new JSONObject();
                    log.put("date", date);
                    log.put("eventName", event);
                    log.put("count", day.getInt(event));
                    log.put("version", AppEnvironment.getInstance().getAppVersion());
                    log.put("df", AppEnvironment.getInstance().getChannel());
                    logs.put(log);
                }
            }
        } catch (JSONException e) {
            // the stored days hold only objects of counts
        }
        return logs.toString();
    }
}
