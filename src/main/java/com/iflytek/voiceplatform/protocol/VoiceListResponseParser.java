/*
 * Turns a paged voice-list response into a VoiceListResponse holding the parsed "user_voices", the
 * "has_more" flag and the "total" count.
 */
package com.iflytek.voiceplatform.protocol;

import com.iflytek.voiceplatform.base.json.ResultParser;
import com.iflytek.voiceplatform.entities.UserVoice;
import com.iflytek.voiceplatform.entities.VoiceListResponse;
import com.iflytek.ys.core.util.json.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class VoiceListResponseParser implements ResultParser {

    @Override
    public Object parse(JSONObject json) {
        return parseVoiceListResponse(json);
    }

    public VoiceListResponse parseVoiceListResponse(JSONObject json) {
        // A null object gives a null response; a missing "has_more" reads as false and a missing
        // "total" as 0.
        if (json == null) {
            return null;
        }
        VoiceListResponse response = new VoiceListResponse();
        List<UserVoice> voices = JsonUtils.parseArrayOpt(json, "user_voices", new UserVoiceSerializer());
        response.setVoiceList(voices);
        response.setHasMore(json.optBoolean("has_more"));
        response.setTotal(json.optInt("total"));
        return response;
    }

}
