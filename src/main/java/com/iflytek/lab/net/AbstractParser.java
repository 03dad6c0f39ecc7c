package com.iflytek.lab.net;

import org.json.JSONArray;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a JSON object into T; a JSON array is read object by object into a list.
 */
public abstract class AbstractParser<T> {

    public abstract T parse(JSONObject json) throws Exception;

    @SuppressWarnings("unchecked")
    public T parseList(JSONArray array) throws Exception {
        List<Object> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Items that are not objects are skipped, so the list can be shorter than the
                // array.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(parse(item));
                }
            }
        }
        // The list is returned as T, so callers of parseList must take T as a List.
        return (T) list;
    }
}
