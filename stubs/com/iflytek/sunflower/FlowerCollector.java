// Stand-in for the iFlytek Sunflower analytics SDK (not served): a plain stand-in that keeps events in memory and sends nothing.
package com.iflytek.sunflower;

import android.content.Context;

import com.iflytek.sunflower.entity.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlowerCollector {

    public enum UserState {
        Login, Register
    }

    private static final int MAX_EVENTS = 200;
    private static final List<String> events = new ArrayList<String>();
    private static final Map<String, Long> eventBegins = new HashMap<String, Long>();
    private static boolean debugMode;
    private static boolean pageMode;
    private static boolean collectWfEnable;
    private static String channel;
    private static UserEntity user;

    private FlowerCollector() {
    }

    private static synchronized void record(String entry) {
        if (events.size() >= MAX_EVENTS) {
            events.remove(0);
        }
        events.add(entry);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void openPageMode(boolean open) {
        pageMode = open;
    }

    public static void setCollectWfEnable(boolean enable) {
        collectWfEnable = enable;
    }

    public static void setChannel(String channelId) {
        channel = channelId;
    }

    public static void bindUser(Context context, UserState state, UserEntity entity) {
        user = entity;
        record("user:" + state + ":" + (entity == null ? null : entity.getuId()));
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        record("event:" + event + ":" + params);
    }

    public static synchronized void onEventBegin(Context context, String event, Map<String, String> params) {
        eventBegins.put(event, System.currentTimeMillis());
    }

    public static synchronized void onEventEnd(Context context, String event) {
        Long begin = eventBegins.remove(event);
        if (begin != null) {
            record("duration:" + event + ":" + (System.currentTimeMillis() - begin));
        }
    }

    public static void onEventDuration(Context context, String event, Map<String, String> params, long duration) {
        record("duration:" + event + ":" + duration + ":" + params);
    }

    public static void onPageStart(String page) {
        record("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd:" + page);
    }

    /** Nothing is sent: the recorded events are dropped. */
    public static synchronized void flush(Context context) {
        events.clear();
    }
}
