/*
 * Converts a JSON reply that has passed the "base" check into the caller's response type.
 */
package com.iflytek.voiceplatform.base.json;

import org.json.JSONObject;

public interface ResultParser<RESPONSE> {
    RESPONSE parse(JSONObject json);
}
