/*
 * Reads the "base" object of a JSON reply into a BaseResponse.
 */
package com.iflytek.voiceplatform.base.json;

import org.json.JSONObject;

public class BaseResponseParser {
    public static BaseResponse parse(JSONObject json) {
        // Stays null when the JSON or its "base" object is absent, which JsonResultListener
        // reports as error 600106.
        BaseResponse response = null;
        if (json != null) {
            JSONObject baseJson = json.optJSONObject("base");
            if (baseJson != null) {
                response = new BaseResponse();
                // optString yields an empty string for a missing key, so an absent ret_code makes
                // isSuccess false.
                response.setRetCode(baseJson.optString("ret_code"));
                response.setDesc(baseJson.optString("ret_desc"));
            }
        }
        return response;
    }
}
