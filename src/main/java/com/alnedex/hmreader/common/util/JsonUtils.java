package com.alnedex.hmreader.common.util;

import com.google.gson.Gson;

/**
 * Reads JSON into beans; bad JSON gives null.
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Malformed JSON is logged and gives null, as a null json does from Gson.
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        }
    }
}
