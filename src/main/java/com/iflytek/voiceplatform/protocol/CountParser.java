/*
 * Reads the integer under "number"; optInt yields 0 when the key is missing or not numeric, so
 * absence and zero look alike.
 */
package com.iflytek.voiceplatform.protocol;

import com.iflytek.voiceplatform.base.json.ResultParser;

import org.json.JSONObject;

public class CountParser implements ResultParser {

    private static final String NUMBER_KEY = "number";

    @Override
    public Object parse(JSONObject json) {
        return parseCount(json);
    }

    public Integer parseCount(JSONObject json) {
       return json.optInt(NUMBER_KEY);
    }
}
