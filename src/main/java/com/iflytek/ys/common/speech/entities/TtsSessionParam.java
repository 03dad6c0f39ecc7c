/*
 * Builds the settings for one synthesis session from an Android Bundle, falling back to defaults
 * for missing or out-of-range values. The constructor reads each known key and passes it through a
 * private setter that checks it. It then copies optional extra key/value pairs from two parallel
 * string arrays into a map. The sample rate is the only field with a public setter, and the extras
 * map is handed out as the live instance.
 */
package com.iflytek.ys.common.speech.entities;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class TtsSessionParam {

    /**
     * Keys of two string arrays read as parallel lists: the key at index i pairs with the value at
     * index i.
     */
    public static final String EXTRA_PARAM_KEYS = "extra_param_keys";
    public static final String EXTRA_PARAM_VALUES = "extra_param_values";

    public static final int TIMEOUT_MSC = 10000;

    public static final String TTS_ENGINE = "tts_engine";
    public static final String ENGINE_NAME_X = "x";
    public static final String ENGINE_NAME_AISOUND = "aisound";

    public static final String ENGINE_TYPE_CLOUD = "cloud";
    public static final String ENGINE_TYPE_LOCAL = "purextts";

    public static final String KEY_PARAM_ENGINE_TYPE = "key_param_engine_type";
    public static final String KEY_PARAM_ENGINE_NAME = "key_param_engine_name";
    public static final String KEY_PARAM_ENGINE_RES_PATH = "key_param_engine_res_path";
    public static final String KEY_PARAM_ROLE = "role";
    public static final String KEY_PARAM_SPEED = "speed";
    public static final String KEY_PARAM_PITCH = "pitch";
    public static final String KEY_PARAM_VOLUME = "volume";
    private static final String KEY_PARAM_STREAM = "stream";

    private static final String ROLE_DEFAULT = "xiaoyuan";
    /**
     * Speed, pitch and volume each accept 0 to 100 inclusive; a value outside that range is
     * ignored and the field keeps its default.
     */
    private static final int SPEED_MIN = 0;
    private static final int SPEED_MAX = 100;
    public static final int SPEED_DEFAULT = 55;
    private static final int PITCH_MIN = 0;
    private static final int PITCH_MAX = 100;
    public static final int PITCH_DEFAULT = 50;
    private static final int VOLUME_MIN = 0;
    private static final int VOLUME_MAX = 100;
    public static final int VOLUME_DEFAULT = 100;
    private static final int STREAM_DEFAULT = 3;

    /**
     * The Bundle never supplies the sample rate, so it stays 16000 unless setSampleRate is called.
     */
    public static final int SAMPLE_RATE_DEFAULT = 16000;

    /**
     * Starts as cloud, but any non-null Bundle without a valid engine type switches it to local,
     * because the constructor always calls setEngineType.
     */
    private String mEngineType = ENGINE_TYPE_CLOUD;
    private String mEngineName = ENGINE_NAME_X;
    private String mRole = ROLE_DEFAULT;
    private int mSpeed = SPEED_DEFAULT;
    private int mPitch = PITCH_DEFAULT;
    private int mVolume = VOLUME_DEFAULT;
    private int mStreamType = STREAM_DEFAULT;

    /**
     * Has no default and stays null unless the Bundle supplies a path.
     */
    private String mEngineResPath;
    private int mSampleRate = SAMPLE_RATE_DEFAULT;

    /**
     * Holds only extras with non-empty keys; a later duplicate key overwrites the earlier entry,
     * since HashMap.put replaces it.
     */
    private Map<String, String> mExtraParamMap = new HashMap<String, String>();

    /**
     * With a null Bundle every field keeps its initializer, including the cloud engine type.
     */
    public TtsSessionParam(Bundle params) {
        if (null != params) {
            // Runs even when the key is absent, so null or an unknown string such as "abc" yields
            // purextts.
            setEngineType(params.getString(KEY_PARAM_ENGINE_TYPE));
            setEngineName(params.getString(KEY_PARAM_ENGINE_NAME));
            setRole(params.getString(KEY_PARAM_ROLE));
            // getInt returns the default only when the key is missing; a present value such as 150
            // is dropped by setSpeed, leaving 55.
            setSpeed(params.getInt(KEY_PARAM_SPEED, SPEED_DEFAULT));
            setPitch(params.getInt(KEY_PARAM_PITCH, PITCH_DEFAULT));
            setVolume(params.getInt(KEY_PARAM_VOLUME, VOLUME_DEFAULT));
            setStreamType(params.getInt(KEY_PARAM_STREAM, STREAM_DEFAULT));
            setEngineResPath(params.getString(KEY_PARAM_ENGINE_RES_PATH));
            String[] extraKeys = params.getStringArray(EXTRA_PARAM_KEYS);
            // Extras are applied only when both arrays exist and have equal length; 3 keys with 2
            // values drops every extra, not just the unmatched one.
            if (null != extraKeys && extraKeys.length > 0) {
                String[] extraValues = params.getStringArray(EXTRA_PARAM_VALUES);
                if (null != extraValues && extraValues.length == extraKeys.length) {
                    for (int i = 0; i < extraKeys.length; i++) {
                        // Null or empty keys are skipped, but a null value is stored as given.
                        if (!TextUtils.isEmpty(extraKeys[i])) {
                            mExtraParamMap.put(extraKeys[i], extraValues[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the internal map itself, so changes the caller makes show up in this object.
     */
    public Map<String, String> getExtraParamMap() {
        return mExtraParamMap;
    }

    /**
     * 引擎类型，非法取值时使用本地引擎
     */
    private void setEngineType(String type) {
        // equals is case-sensitive, so only exact "purextts" or "cloud" is kept; "Cloud" falls
        // back to local.
        mEngineType = ENGINE_TYPE_LOCAL.equals(type) || ENGINE_TYPE_CLOUD.equals(type) ? type : ENGINE_TYPE_LOCAL;
    }

    private void setEngineName(String name) {
        // A null or empty name falls back to "x".
        mEngineName = TextUtils.isEmpty(name) ? ENGINE_NAME_X : name;
    }

    private void setRole(String role) {
        mRole = TextUtils.isEmpty(role) ? ROLE_DEFAULT : role;
    }

    private void setSpeed(int speed) {
        // Bounds are inclusive: 0 and 100 are stored, while -1 and 101 return early and leave the
        // previous value.
        if (speed < SPEED_MIN || speed > SPEED_MAX) {
            return;
        }
        mSpeed = speed;
    }

    private void setPitch(int pitch) {
        if (pitch < PITCH_MIN || pitch > PITCH_MAX) {
            return;
        }
        mPitch = pitch;
    }

    private void setVolume(int volume) {
        if (volume < VOLUME_MIN || volume > VOLUME_MAX) {
            return;
        }
        mVolume = volume;
    }

    private void setStreamType(int type) {
        // Zero is accepted; only a negative value such as -1 falls back to 3.
        if (type >= 0) {
            mStreamType = type;
        } else {
            mStreamType = STREAM_DEFAULT;
        }
    }

    /**
     * 合成文本类型
     */
    public String getTtp() {
        // Constant for every instance and never read from the Bundle.
        return "text";
    }

    /**
     * 合成延迟，固定为0
     */
    public int getDelay() {
        return 0;
    }

    /**
     * 数字读法引擎处理方式
     */
    public String getEngineMethodOfReadNumber() {
        // Always the string "0", whatever the Bundle holds.
        return "0";
    }

    public String getRole() {
        return mRole;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public int getPitch() {
        return mPitch;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public String getEngineType() {
        return mEngineType;
    }

    public String getEngineName() {
        return mEngineName;
    }

    public String getEngineResPath() {
        return mEngineResPath;
    }

    /**
     * Called only from the constructor, which passes the Bundle value through unchecked, null
     * included.
     */
    private void setEngineResPath(String engineResPath) {
        this.mEngineResPath = engineResPath;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * No range check, so 0 or a negative rate is stored as given.
     */
    public void setSampleRate(int mSampleRate) {
        this.mSampleRate = mSampleRate;
    }

}
