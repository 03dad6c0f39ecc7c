/*
 * Maps one voice record between UserVoice and the server's snake_case JSON, thirteen fields in
 * all, and is used by both list parsers for each element of "user_voices". Reading and writing
 * share the same key constants, so the two directions agree on field names; null strings are
 * dropped on write by putOpt and come back as empty strings on read.
 */
package com.iflytek.voiceplatform.protocol;

import com.iflytek.voiceplatform.entities.UserVoice;
import com.iflytek.ys.core.util.json.TemplateJsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private, so only code in this package can create it.
 */
class UserVoiceSerializer extends TemplateJsonSerializer {

    private static final String VOICE_ID_KEY = "voice_id";
    private static final String VOICE_TYPE_KEY = "voice_type";
    private static final String TASK_ID_KEY = "task_id";
    private static final String BATCH_ID_KEY = "batch_id";
    private static final String USER_ID_KEY = "user_id";
    private static final String VCN_KEY = "vcn";
    private static final String VOICE_NAME_KEY = "voice_name";
    private static final String TRAIN_RET_KEY = "train_ret";
    private static final String VALID_START_TIME_KEY = "valid_start_time";
    private static final String VALID_END_TIME_KEY = "valid_end_time";
    private static final String CREATED_TIME_KEY = "created_time";
    private static final String UPDATED_TIME_KEY = "updated_time";
    private static final String LISTEN_URL_KEY = "listen_url";


    /**
     * Never fails on a missing key: absent strings become "" and absent ints and longs 0, so a
     * record holding only "voice_id": "v1" yields that id with every other field empty or zero.
     */
    protected UserVoice parseUserVoice(JSONObject json) {
        UserVoice userVoice = new UserVoice();
        userVoice.setVoiceId(json.optString(VOICE_ID_KEY));
        userVoice.setVoiceType(json.optInt(VOICE_TYPE_KEY));
        userVoice.setTaskId(json.optString(TASK_ID_KEY));
        userVoice.setBatchId(json.optString(BATCH_ID_KEY));
        userVoice.setUserId(json.optString(USER_ID_KEY));
        userVoice.setVcn(json.optString(VCN_KEY));
        userVoice.setVoiceName(json.optString(VOICE_NAME_KEY));
        userVoice.setTrainRet(json.optInt(TRAIN_RET_KEY));
        // The four time fields are read as longs and passed through without conversion, in
        // whatever unit the server sends.
        userVoice.setValidStartTime(json.optLong(VALID_START_TIME_KEY));
        userVoice.setValidEndTime(json.optLong(VALID_END_TIME_KEY));
        userVoice.setCreatedTime(json.optLong(CREATED_TIME_KEY));
        userVoice.setUpdatedTime(json.optLong(UPDATED_TIME_KEY));
        userVoice.setListenUrl(json.optString(LISTEN_URL_KEY));
        return userVoice;
    }

    protected void writeUserVoice(UserVoice voice, JSONObject json) throws JSONException {
        // putOpt skips any key whose value is null, leaving it out of the JSON rather than writing
        // a JSON null.
        json.putOpt(VOICE_ID_KEY, voice.getVoiceId());
        json.putOpt(VOICE_TYPE_KEY, voice.getVoiceType());
        json.putOpt(TASK_ID_KEY, voice.getTaskId());
        json.putOpt(BATCH_ID_KEY, voice.getBatchId());
        json.putOpt(USER_ID_KEY, voice.getUserId());
        json.putOpt(VCN_KEY, voice.getVcn());
        json.putOpt(VOICE_NAME_KEY, voice.getVoiceName());
        json.putOpt(TRAIN_RET_KEY, voice.getTrainRet());
        json.putOpt(VALID_START_TIME_KEY, voice.getValidStartTime());
        json.putOpt(VALID_END_TIME_KEY, voice.getValidEndTime());
        json.putOpt(CREATED_TIME_KEY, voice.getCreatedTime());
        json.putOpt(UPDATED_TIME_KEY, voice.getUpdatedTime());
        json.putOpt(LISTEN_URL_KEY, voice.getListenUrl());
    }

    @Override
    protected UserVoice parseDataFromJson(JSONObject json) {
        return parseUserVoice(json);
    }

    @Override
    protected void setDataToJson(Object data, JSONObject json) throws JSONException {
        writeUserVoice((UserVoice) data, json);
    }
}
