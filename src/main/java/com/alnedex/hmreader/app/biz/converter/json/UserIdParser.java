/*
 * Extracts only the userId string from a response, returning an empty string when the key is
 * absent.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

public class UserIdParser extends AbstractParser {
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parseUserId(json);
    }

    public String parseUserId(JSONObject json) throws Exception {
        return json.optString("userId");
    }
}
