/*
 * Turns String-keyed maps into flat text: either key=value pairs joined by a separator, optionally
 * sorted and URL-encoded for query strings, or a hand-assembled JSON object. Every public text
 * overload only sets the separators, sorting and encoding flags, then delegates to the private
 * mapToString, so any change in behaviour belongs there. The two mapToJson methods build the
 * object the same way and differ only in how the value under one named key is written. A null or
 * empty map makes all of them return null, not an empty string.
 */
package com.iflytek.lab.util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapUtils {
    private static final String TAG = "MapUtils";
    public static final String DEFAULT_KEY_AND_VALUE_SEPARATOR = "=";
    public static final String DEFAULT_KEY_AND_VALUE_PAIR_SEPARATOR = ",";

    /**
     * Joins pairs with "&" and URL-encodes each value in UTF-8, while keys are written as they
     * are, so {"q":"a b"} gives "q=a+b".
     */
    public static String mapToUrlString(Map<String, Object> data) {
        return mapToString(data, DEFAULT_KEY_AND_VALUE_SEPARATOR, "&", false, "UTF-8",true);
    }

    public static String mapToUrlString(Map<String, Object> data, boolean sort) {
        return mapToString(data, DEFAULT_KEY_AND_VALUE_SEPARATOR, "&", sort, "UTF-8",true);
    }

    public static String mapToString(Map<String, Object> data) {
        return mapToString(data, DEFAULT_KEY_AND_VALUE_SEPARATOR, DEFAULT_KEY_AND_VALUE_PAIR_SEPARATOR, false, null,false);
    }

    public static String mapToString(Map<String, Object> data, boolean sort) {
        return mapToString(data, DEFAULT_KEY_AND_VALUE_SEPARATOR, DEFAULT_KEY_AND_VALUE_PAIR_SEPARATOR, sort, null,false);
    }

    public static String mapToString(Map<String, Object> data, String keyValueSeparator, String keyValuePairSeparator,
            boolean sort) {
        return mapToString(data, keyValueSeparator, keyValuePairSeparator, sort, null,false);
    }

    /**
     * Both branches of the loop build a pair the same way. Whether a value is encoded depends only
     * on isUrlEncode, and encoding always uses UTF-8, whatever charset string is passed.
     */
    private static String mapToString(Map<String, Object> map, String keyValueSeparator, String keyValuePairSeparator,
            boolean sort, String urlCharsetEncoding,boolean isUrlEncode) {

        String result = null;
        if (null == map || map.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Keys are copied into a list so they can be sorted without changing the map; unsorted
        // output follows the map's own iteration order.
        List<String> keyList = new ArrayList<String>();
        for (String key : map.keySet()) {
            keyList.add(key);
        }

        if (sort) {
            Collections.sort(keyList);
        }

        for (Iterator<String> it = keyList.iterator(); it.hasNext();) {
            String key = it.next();
            if (urlCharsetEncoding != null && urlCharsetEncoding.trim().length() > 0) {// url字符串
                try {
                    String value;
                    // A null value is written as an empty string, so its pair appears as "key="
                    // instead of being dropped; sorted {"b":2,"a":null} gives "a=,b=2".
                    if (map.get(key) == null) {
                        value = "";
                    } else {
                        value = map.get(key).toString();
                        if (isUrlEncode) {
                            value = URLEncoder.encode(value, "UTF-8");
                        }
                    }
                    sb.append(key).append(keyValueSeparator).append(value);
                } catch (Exception e) {
                    Logging.e(TAG, "mapToString error", e);
                }
            } else {
                try {
                    String value;
                    if (map.get(key) == null) {
                        value = "";
                    } else {
                        value = map.get(key).toString();
                        if (isUrlEncode) {
                            value = URLEncoder.encode(value, "UTF-8");
                        }
                    }
                    sb.append(key).append(keyValueSeparator).append(value);
                } catch (Exception e) {
                    Logging.e(TAG, "mapToString error", e);
                }
            }
            if (it.hasNext()) {
                sb.append(keyValuePairSeparator);
            }
        }
        result = sb.toString();

        return result;
    }

    @SuppressWarnings("rawtypes")
    public static <T> String mapToJson(Map<String, T> map) {
        String result = null;
        if (null == map || map.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (Iterator<Map.Entry<String, T>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, T> entry = it.next();
            if (null != entry) {
                if (entry.getValue() != null && entry.getValue().toString().startsWith("[")) {
                    sb.append("\"").append(entry.getKey()).append("\":").append(entry.getValue());
                } else {
                    Object value = entry.getValue();
                    sb.append("\"").append(entry.getKey()).append("\":");
                    if (value instanceof Number) {
                        sb.append(entry.getValue());
                    } else {
                        sb.append("\"").append(escapeJson(value)).append("\"");
                    }
                }
                if (it.hasNext()) {
                    sb.append(",");
                }
            }
        }

        sb.append("}");

        result = sb.toString();

        return result;
    }

    /**
     * Follows the same rules as the one-argument mapToJson, except for the value stored under
     * objectTag. That value is treated as pre-serialised JSON: it is appended unquoted, or as ""
     * when it is null or blank. The "[" check still runs first, so a tagged value starting with
     * "[" takes that path.
     */
    public static <T> String mapToJson(Map<String, T> map, String objectTag) {
        String result = null;
        if (null == map || map.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (Iterator<Map.Entry<String, T>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, T> entry = it.next();
            if (null != entry) {
                if (entry.getValue() != null && entry.getValue().toString().startsWith("[")) {
                    sb.append("\"").append(entry.getKey()).append("\":").append(entry.getValue());
                } else {
                    Object value = entry.getValue();
                    sb.append("\"").append(entry.getKey()).append("\":");
                    if (value instanceof Number) {
                        sb.append(entry.getValue());
                    } else if (!entry.getKey().equals(objectTag)) {
                        sb.append("\"").append(escapeJson(value)).append("\"");
                    } else {
                        if (value == null || StringUtils.isBlank(value.toString())) {
                            sb.append("\"").append("\"");
                        } else {
                            sb.append(entry.getValue());
                        }
                    }
                }
                if (it.hasNext()) {
                    sb.append(",");
                }
            }
        }

        sb.append("}");

        result = sb.toString();

        return result;
    }

    /**
     * Escapes only backslashes and double quotes. Backslashes are replaced first so that the
     * backslashes added before quotes are not doubled again. Newlines and other control characters
     * pass through unchanged.
     */
    private static String escapeJson(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

}
