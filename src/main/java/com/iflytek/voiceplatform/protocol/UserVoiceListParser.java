/*
 * Pulls the "user_voices" array from a response into UserVoice objects through a fresh
 * UserVoiceSerializer, returning only the list, without the has_more and total fields that
 * VoiceListResponseParser also reads.
 */
package com.iflytek.voiceplatform.protocol;

import com.iflytek.voiceplatform.base.json.ResultParser;
import com.iflytek.voiceplatform.entities.UserVoice;
import com.iflytek.ys.core.util.json.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class UserVoiceListParser implements ResultParser {

    @Override
    public Object parse(JSONObject json) {
        return parseUserVoices(json);
    }

    public List<UserVoice> parseUserVoices(JSONObject json) {
        List<UserVoice> voices = JsonUtils.parseArrayOpt(json, "user_voices", new UserVoiceSerializer());
        return voices;
    }


}
