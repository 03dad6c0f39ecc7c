/*
 * JSON-serializable pair of a param string and its replacement value; PolyphonyManager stores
 * these in preferences and builds its replacement map from them.
 */
package com.iflytek.lab.synthesize.polyphony;

import com.iflytek.ys.core.util.json.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关键词<br/>
 */
public class Word implements IJsonSerializable {

    private String param;
    private String value;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void parseJson(String json) throws JSONException {
        parseJson(new JSONObject(json));
    }

    @Override
    public void parseJson(JSONObject jsonObj) throws JSONException {
        // A null object leaves both fields unchanged.
        if (jsonObj != null) {
            // optString returns an empty string for a missing key, so an absent field becomes ""
            // rather than null.
            setParam(jsonObj.optString(PARAM));
            setValue(jsonObj.optString(VALUE));
        }
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // JSONObject.put with a null value removes the key, so a null field is left out of the
        // output.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(PARAM, param);
        jsonObject.put(VALUE, value);
        return jsonObject;
    }

    @Override
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    @Override
    public String toString() {
        return "Word{" +
                "param='" + param + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    private static final String PARAM = "param";
    private static final String VALUE = "value";

}
