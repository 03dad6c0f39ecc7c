/*
 * Base IJsonSerializer that handles null checks and text parsing once, so subclasses only map
 * between a non-null T and a JSONObject; its interface methods are final and route into
 * parseDataFromJson and setDataToJson.
 */
package com.iflytek.ys.core.util.json;

import com.iflytek.ys.core.util.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TemplateJsonSerializer<T> implements IJsonSerializer<T> {

    /**
     * Empty text returns null; malformed text throws JSONException.
     */
    @Override
    public final T parseJson(String json) throws JSONException {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);
        return parseJson(jsonObject);

    }

    /**
     * Null in gives null out, so parseDataFromJson never receives null.
     */
    @Override
    public final T parseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        } else {
            return parseDataFromJson(jsonObject);
        }

    }

    protected abstract T parseDataFromJson(JSONObject jsonObject) throws JSONException;

    /**
     * Subclasses fill a fresh empty object.
     */
    @Override
    public final JSONObject toJsonObject(T data) throws JSONException {
        if (data == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        setDataToJson(data, jsonObject);
        return jsonObject;
    }

    protected abstract void setDataToJson(T data, JSONObject jsonObject) throws JSONException;

    /**
     * Null data yields null, not the text "null".
     */
    @Override
    public final String toJsonString(T data) throws JSONException {
        String result = null;
        if (data != null) {
            JSONObject jsonObject = toJsonObject(data);
            if (jsonObject != null) {
                result = jsonObject.toString();
            }
        }
        return result;
    }

}
