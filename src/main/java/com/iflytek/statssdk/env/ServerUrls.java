/*
 * Chooses upload endpoints and holds shared request headers for the stats SDK. The enabled flag
 * switches between one pair of endpoints and a set picked per event id. setBaseUrl and setLogUrl
 * overwrite those two groups. The headers are a static map filled through the synchronized put
 * methods, including by AppEnvironment.
 */
package com.iflytek.statssdk.env;

import android.text.TextUtils;

import com.iflytek.common.util.data.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class ServerUrls {

    /**
     * getHeaders returns this map itself rather than a copy, so any change made through it is seen
     * by every caller.
     */
    private static Map<String, String> headers = new HashMap<String, String>();
    /**
     * When true, every upload goes to dripUrl and logs go to logUrl; when false, the endpoint
     * depends on the event id.
     */
    public static boolean enabled = true;

    private static String dripUrl = "http://test.stats.example/drip-data-service/do";
    private static String anonUrl = "http://d.upload.example/do";
    private static String primaryUrl = "http://l1.upload.example/do";
    private static String secondaryUrl = "http://l2.upload.example/do";
    private static String logUrl = "http://test.stats.example/log";
    private static String doUrl = "http://log.stats.example/do";

    public static String getLogUrl() {
        return enabled ? logUrl : doUrl;
    }

    /**
     * Example with enabled false: "1002" with finalType true gives primaryUrl, and with false
     * gives secondaryUrl. "1018" gives primaryUrl whatever finalType is, because && binds tighter
     * than ||. Unknown ids fall back to secondaryUrl.
     */
    public static String getUploadUrl(String eventId, boolean finalType) {
        if (enabled) {
            return dripUrl;
        }
        if (TextUtils.equals(eventId, "1017")) {
            return anonUrl;
        } else if (TextUtils.equals(eventId, "1018")
            || TextUtils.equals(eventId, "1002") && finalType) {
            return primaryUrl;
        } else if (TextUtils.equals(eventId, "1002") && !finalType) {
            return secondaryUrl;
        } else if (TextUtils.equals(eventId, "9003")) {
            return doUrl;
        }

        return secondaryUrl;
    }

    /**
     * Points every per-event endpoint at one URL, so routing by event id no longer changes the
     * target.
     */
    public static void setBaseUrl(String baseUrl) {
        if (!StringUtils.isEmpty(baseUrl)) {
            anonUrl = baseUrl;
            primaryUrl = baseUrl;
            secondaryUrl = baseUrl;
            doUrl = baseUrl;
        }
    }

    /**
     * Sets both endpoints used while enabled is true; empty input is ignored.
     */
    public static void setLogUrl(String baseUrl) {
        if (!StringUtils.isEmpty(baseUrl)) {
            dripUrl = baseUrl;
            logUrl = baseUrl;
        }
    }

    public static synchronized Map<String, String> getHeaders() {
        return headers;
    }

    public static synchronized void putHeaders(Map<String, String> header) {
        if (header != null && !header.isEmpty()) {
            headers.putAll(header);
        }
    }

    /**
     * Empty keys and null values are dropped; an existing key is overwritten.
     */
    public static synchronized void putHeader(String key, String value) {
        if (!StringUtils.isEmpty(key) && value != null) {
            headers.put(key, value);
        }
    }

    /**
     * Maps the four event ids routed in getUploadUrl to names; any other id gives null.
     */
    public static String getEventName(String eventId) {
        if (TextUtils.equals("1017", eventId)) {
            return "anonlogin";
        } else if (TextUtils.equals("1018", eventId)) {
            return "active";
        } else if (TextUtils.equals("1002", eventId)) {
            return "uplog";
        } else if (TextUtils.equals("9003", eventId)) {
            return "upmd";
        }

        return null;
    }

}
