/*
 * Builds the base parameters as a flat JSONObject, storing each value as a string under its key.
 */
package com.iflytek.ys.core.request.baseparam;

import com.iflytek.ys.core.util.log.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsonbase 构建器
 */
class JsonBaseParamBuilder extends AbsBaseParamBuilder<JSONObject> {
    private static final String TAG = "JsonBaseParamBuilder";

    @Override
    protected JSONObject newBaseParam() {
        return new JSONObject();
    }

    @Override
    protected void putKeyValue(JSONObject base, String key, String value) {
        try {
            base.put(key, value);
        } catch (JSONException e) {
            // A pair that JSONObject rejects is only logged and dropped, so setParam still returns
            // normally.
            Logging.d(TAG, "putKeyValue()| error happened", e);
        }
    }
}
