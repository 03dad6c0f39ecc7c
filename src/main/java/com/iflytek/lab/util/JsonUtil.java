/*
 * Converts objects to and from JSON with one shared Gson instance. Callers of the two parsers must
 * check for null, because every exception is caught and null is returned.
 */
package com.iflytek.lab.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * JSON to and from objects through Gson; text that does not parse gives null.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static HashMap<String, String> jsonToHashMap(String json) {
        try {
            // The anonymous TypeToken subclass keeps the generic type HashMap<String, String> at
            // runtime, so Gson knows which map, key and value types to build.
            return GSON.fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
