/*
 * Extracts the user's training quota, total and remaining training times, from the "user_rights"
 * object of a response into a TrainAuthority.
 */
package com.iflytek.voiceplatform.protocol;

import com.iflytek.voiceplatform.base.json.ResultParser;
import com.iflytek.voiceplatform.entities.TrainAuthority;

import org.json.JSONObject;

public class TrainAuthorityParser implements ResultParser {

    @Override
    public Object parse(JSONObject json) {
        return parseTrainAuthority(json);
    }

    public TrainAuthority parseTrainAuthority(JSONObject json) {
       JSONObject authorityJSON = json.optJSONObject("user_rights");
       // Returns null, not an empty quota, when "user_rights" is absent or not an object; missing
       // counts inside it read as 0.
       if (authorityJSON == null) {
           return null;
       }

       TrainAuthority authority = new TrainAuthority();
       authority.setTrainTotalTimes((int) authorityJSON.optLong("train_total_times"));
       authority.setTrainLeftTimes((int) authorityJSON.optLong("train_left_times"));
       return authority;
    }
}
