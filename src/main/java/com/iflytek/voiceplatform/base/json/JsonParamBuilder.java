/*
 * Collects request parameters into one JSONObject through chained putParam calls, and
 * JsonRequestHelper later sends that object as the request body. Each overload skips an empty key
 * and logs failures at debug level instead of throwing, so a bad parameter is simply absent from
 * the result. A repeated key replaces the earlier value.
 */
package com.iflytek.voiceplatform.base.json;

import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParamBuilder {
    private static final String TAG = "JsonCustomParam";

    /**
     * Created once per builder and returned as is by getJson.
     */
    private JSONObject json;

    private JsonParamBuilder() {
        this.json = new JSONObject();
    }

    public static JsonParamBuilder create() {
        return new JsonParamBuilder();
    }

    public JsonParamBuilder putParam(String key, double value) {
        if (StringUtils.isEmpty(key)) {
            Logging.d(TAG, "setParam()| param is empty");
            return this;
        }
        // org.json rejects NaN and infinite doubles here; the exception is swallowed and the key
        // is left out.
        try {
            this.json.put(key, value);
        } catch (Exception e) {
            Logging.d(TAG, "setParam()| error happed");
        }
        return this;
    }

    public JsonParamBuilder putParam(String key, int value) {
        if (StringUtils.isEmpty(key)) {
            Logging.d(TAG, "setParam()| param is empty");
            return this;
        }
        try {
            this.json.put(key, value);
        } catch (Exception e) {
            Logging.d(TAG, "setParam()| error happed");
        }
        return this;
    }

    public JsonParamBuilder putParam(String key, long value) {
        if (StringUtils.isEmpty(key)) {
            Logging.d(TAG, "setParam()| param is empty");
            return this;
        }
        try {
            this.json.put(key, value);
        } catch (Exception e) {
            Logging.d(TAG, "setParam()| error happed");
        }
        return this;
    }

    public JsonParamBuilder putParam(String key, List<?> items) {
        if (StringUtils.isEmpty(key)) {
            Logging.d(TAG, "setParam()| param is empty");
            return this;
        }
        // A null list throws inside the loop and is caught, so the key is not added; null elements
        // are dropped, so [a, null, b] becomes ["a","b"].
        try {
            JSONArray result = new JSONArray();
            for (Object item : items) {
                if (item != null) {
                    result.put(item);
                }
            }
            this.json.put(key, result);
        } catch (Exception e) {
            Logging.d(TAG, "setParam()| error happed");
        }
        return this;
    }

    public JsonParamBuilder putParam(String key, JSONObject jsonObject) {
        // A null object is skipped rather than stored.
        if (StringUtils.isEmpty(key) || jsonObject == null) {
            Logging.d(TAG, "setParam()| param is empty");
            return this;
        }
        try {
            this.json.put(key, jsonObject);
        } catch (Exception e) {
            Logging.d(TAG, "setParam()| error happed");
        }
        return this;
    }

    public JsonParamBuilder putParam(String key, boolean value) {
        if (StringUtils.isEmpty(key)) {
            Logging.d(TAG, "setParam()| param is empty");
            return this;
        }
        try {
            this.json.put(key, value);
        } catch (Exception e) {
            Logging.d(TAG, "setParam()| error happed");
        }
        return this;
    }

    public JsonParamBuilder putParam(String key, String... items) {
        if (StringUtils.isEmpty(key) || items == null || items.length <= 0) {
            Logging.d(TAG, "setParam()| param is empty");
            return this;
        }
        Object result = null;
        // One item is stored as a plain string and several as an array: ("k", "a") gives "a", but
        // ("k", "a", "b") gives ["a","b"], so a receiver expecting a list must handle both shapes.
        if (items.length == 1) {
            result = items[0];
        } else {
            JSONArray array = new JSONArray();
            for (int i = 0; i < items.length; ++i) {
                array.put(items[i]);
            }
            result = array;
        }
        try {
            this.json.put(key, result);
        } catch (Exception e) {
            Logging.d(TAG, "setParam()| error happed");
        }
        return this;
    }

    /**
     * Returns the builder's own object, so putParam calls made afterwards still change what the
     * caller holds.
     */
    public JSONObject getJson() {
        return json;
    }
}
