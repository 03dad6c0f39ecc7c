/*
 * Static helpers that read single values or whole objects out of org.json trees and write objects
 * back into them. Most operations are layered: a String overload parses text into a JSONObject or
 * JSONArray and hands it to the overload that does the real work. Each throwing method has an Opt
 * twin that calls it, catches any Exception and returns the default, null or false instead. The
 * string and primitive twins log through Logging.d, while the object and array twins drop the
 * error silently. Two parallel families exist: one builds IJsonSerializable objects reflectively
 * from a Class, the other delegates every conversion to an IJsonSerializer instance.
 */
package com.iflytek.ys.core.util.json;

import com.iflytek.ys.core.util.common.ArrayUtils;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Log tag passed to Logging.d by the Opt helpers that report errors.
     */
    private static final String TAG = "JsonUtils";

    /**
     * Throwing here keeps the class a static holder even if the private constructor is reached
     * through reflection.
     */
    private JsonUtils() {
        throw new RuntimeException("should not initialize");
    }

    /**
     * Empty text or key returns null before any parsing; otherwise malformed text makes the
     * JSONObject constructor throw JSONException, which propagates to the caller.
     */
    public static String parseString(String jsonStr, String key) throws JSONException {
        if (StringUtils.isEmpty(jsonStr) || StringUtils.isEmpty(key))
            return null;
        JSONObject json = new JSONObject(jsonStr);
        return parseString(json, key);
    }

    /**
     * Uses optString, so a missing key yields org.json's empty-string fallback rather than null,
     * and a number such as {"n":5} comes back as "5"; null is returned only for a null object or
     * an empty key.
     */
    public static String parseString(JSONObject json, String key) throws JSONException {
        if (json == null || StringUtils.isEmpty(key))
            return null;
        return json.optString(key);
    }

    /**
     * Never throws: malformed text such as "{" is logged and null is returned, so callers can't
     * tell a parse failure from empty input.
     */
    public static String parseStringOpt(String json, String key) {
        String result = null;
        try {
            result = JsonUtils.parseString(json, key);
        } catch (Exception e) {
            Logging.d(TAG, "parseString()| error happened", e);
        }
        return result;
    }

    public static String parseStringOpt(JSONObject json, String key) {
        String result = null;
        try {
            result = JsonUtils.parseString(json, key);
        } catch (Exception e) {
            Logging.d(TAG, "parseStringOpt()| error happened", e);
        }
        return result;
    }

    /**
     * Text entry point; empty text or key returns null, and malformed text throws JSONException.
     */
    public static List<String> parseStringArray(String jsonStr, String key) throws JSONException {
        if (StringUtils.isEmpty(jsonStr) || StringUtils.isEmpty(key))
            return null;
        JSONObject json = new JSONObject(jsonStr);
        return parseStringArray(json, key);
    }

    /**
     * When the value under key is not a JSONArray (missing, a plain string, a number), this falls
     * back to optString and hands that text to StringUtils.asList, so {"k":"a"} goes through
     * asList("a") instead of returning null.
     */
    public static List<String> parseStringArray(JSONObject json, String key) throws JSONException {
        if (json == null || StringUtils.isEmpty(key))
            return null;
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            String value = json.optString(key);
            return value == null ? null : StringUtils.asList(value);
        }
        final int count = array.length();
        // An empty array gives a new empty list, which callers can tell apart from the null
        // returned for bad arguments.
        if (count == 0)
            return new ArrayList<String>(0);
        List<String> result = new ArrayList<String>(count);
        // optString converts each element to text, so [1, true] becomes "1" and "true"; elements
        // are not filtered by type.
        for (int i = 0; i < array.length(); i++) {
            String temp = array.optString(i);
            if (temp != null) {
                result.add(temp);
            }
        }
        return result;
    }

    /**
     * Non-throwing wrapper over the text overload: a malformed document is logged and null is
     * returned.
     */
    public static List<String> parseStringArrayOpt(String json, String key) {
        List<String> result = null;
        try {
            result = JsonUtils.parseStringArray(json, key);
        } catch (Exception e) {
            Logging.d(TAG, "parseStringArrayOpt()| error happened", e);
        }
        return result;
    }

    public static List<String> parseStringArrayOpt(JSONObject json, String key) {
        List<String> result = null;
        try {
            result = JsonUtils.parseStringArray(json, key);
        } catch (Exception e) {
            Logging.d(TAG, "parseStringArrayOpt()| error happened", e);
        }
        return result;
    }

    /**
     * Empty text or key returns defaultValue without parsing. A missing key, or a value optBoolean
     * can't convert, also yields defaultValue, but malformed text throws JSONException.
     */
    public static boolean parseBoolean(String jsonStr, String key, boolean defaultValue) throws JSONException {
        if (StringUtils.isEmpty(jsonStr) || StringUtils.isEmpty(key))
            return defaultValue;
        JSONObject json = new JSONObject(jsonStr);
        return json.optBoolean(key, defaultValue);
    }

    /**
     * Returns defaultValue on every failure; e.g. parseBooleanOpt("{", "on", true) logs the parse
     * error and returns true.
     */
    public static boolean parseBooleanOpt(String json, String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = JsonUtils.parseBoolean(json, key, defaultValue);
        } catch (Exception e) {
            Logging.d(TAG, "parseBooleanOpt()| error happened", e);
        }
        return result;
    }

    /**
     * Same pattern through optInt: parseInt("{\"a\":1}", "b", -1) returns -1 because b is missing,
     * while key "a" returns 1.
     */
    public static int parseInt(String jsonStr, String key, int defaultValue) throws JSONException {
        if (StringUtils.isEmpty(jsonStr) || StringUtils.isEmpty(key))
            return defaultValue;
        JSONObject json = new JSONObject(jsonStr);
        return json.optInt(key, defaultValue);
    }

    public static int parseIntOpt(String json, String key, int defaultValue) {
        // Starting from defaultValue means an exception anywhere in parseInt leaves the default as
        // the result.
        int result = defaultValue;
        try {
            result = JsonUtils.parseInt(json, key, defaultValue);
        } catch (Exception e) {
            Logging.d(TAG, "parseIntOpt()| error happened", e);
        }
        return result;
    }

    /**
     * Same pattern through optLong; empty text or key returns defaultValue without touching the
     * parser.
     */
    public static long parseLong(String jsonStr, String key, long defaultValue) throws JSONException {
        if (StringUtils.isEmpty(jsonStr) || StringUtils.isEmpty(key))
            return defaultValue;
        JSONObject json = new JSONObject(jsonStr);
        return json.optLong(key, defaultValue);
    }

    public static long parseLongOpt(String json, String key, long defaultValue) {
        long result = defaultValue;
        try {
            result = JsonUtils.parseLong(json, key, defaultValue);
        } catch (Exception e) {
            Logging.d(TAG, "parseLongOpt()| error happened", e);
        }
        return result;
    }

    /**
     * Same pattern through optDouble; a missing key returns defaultValue rather than NaN.
     */
    public static double parseDouble(String jsonStr, String key, double defaultValue) throws JSONException {
        if (StringUtils.isEmpty(jsonStr) || StringUtils.isEmpty(key))
            return defaultValue;
        JSONObject json = new JSONObject(jsonStr);
        return json.optDouble(key, defaultValue);
    }

    public static double parseDoubleOpt(String json, String key, double defaultValue) {
        double result = defaultValue;
        try {
            result = JsonUtils.parseDouble(json, key, defaultValue);
        } catch (Exception e) {
            Logging.d(TAG, "parseDoubleOpt()| error happened", e);
        }
        return result;
    }

    /**
     * A null object gives null; otherwise the object's own toJsonString decides the text.
     */
    public static String toJsonString(IJsonSerializable serializable) throws JSONException {
        return serializable == null ? null : serializable.toJsonString();
    }

    public static String toJsonString(List<? extends IJsonSerializable> serializableList) throws JSONException {
        // A list that ArrayUtils.isEmpty rejects gives null rather than "[]", while a non-empty
        // list whose elements are all null gives "[]" because null elements are skipped below.
        if (ArrayUtils.isEmpty(serializableList))
            return null;
        JSONArray jsonArray = new JSONArray();
        for (IJsonSerializable serializable : serializableList) {
            if (serializable != null) {
                jsonArray.put(serializable.toJsonObject());
            }
        }
        return jsonArray.toString();
    }

    /**
     * Stores the object's toJsonObject result under name, replacing any earlier value for that
     * name; a null json, an empty name or a null object makes the call a silent no-op.
     */
    public static void putObject(JSONObject json, String name, IJsonSerializable serializable) throws JSONException {
        if (json == null || StringUtils.isEmpty(name) || serializable == null)
            return;
        json.put(name, serializable.toJsonObject());
    }

    public static void putArray(JSONObject json, String name, List<? extends IJsonSerializable> serializableList) throws JSONException {
        // For an empty list no key is written at all, so readers later see a missing key rather
        // than an empty array.
        if (json == null || StringUtils.isEmpty(name) || ArrayUtils.isEmpty(serializableList))
            return;
        JSONArray array = new JSONArray();
        // Elements are not null-checked here, so every element must be non-null: each element's
        // toJsonObject is called directly.
        for (int i = 0; i < serializableList.size(); i++) {
            IJsonSerializable serializable = serializableList.get(i);
            array.put(serializable.toJsonObject());
        }
        // The array is attached only after the loop completes, so an exception from any element
        // leaves json unchanged.
        json.put(name, array);
    }

    //需要传入Class信息来支持泛型的解析
    public static <T extends IJsonSerializable> List<T> parseArray(JSONObject json, String name,
                                                                   Class<T> clazz) throws JSONException, IllegalAccessException, InstantiationException {
        // If name holds something other than an array, optJSONArray gives null and the delegate
        // returns null, so a wrong type looks the same as a missing key.
        if (json == null || StringUtils.isEmpty(name) || clazz == null)
            return null;
        JSONArray jsonArray = json.optJSONArray(name);
        return parseArray(jsonArray, clazz);
    }

    //需要传入Class信息来支持泛型的解析
    public static <T extends IJsonSerializable> List<T> parseArray(String json, String name,
                                                                   Class<T> clazz) throws JSONException, InstantiationException, IllegalAccessException {
        // Only the text is checked here; name and clazz are checked by the JSONObject overload
        // after the text has been parsed, so malformed text throws even when name is empty.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);
        return parseArray(jsonObject, name, clazz);
    }

    //需要传入Class信息来支持泛型的解析
    public static <T extends IJsonSerializable> List<T> parseArray(String json,
                                                                   Class<T> clazz) throws JSONException, IllegalAccessException, InstantiationException {
        // The top-level text must be a JSON array such as "[{...},{...}]"; object text makes the
        // JSONArray constructor throw JSONException.
        if (StringUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray(json);
        return parseArray(jsonArray, clazz);
    }

    /**
     * Creates one instance per element with clazz.newInstance, so T needs an accessible
     * no-argument constructor; otherwise InstantiationException or IllegalAccessException
     * propagates and no partial list is returned.
     */
    public static <T extends IJsonSerializable> List<T> parseArray(JSONArray jsonArray,
                                                                   Class<T> clazz) throws JSONException, IllegalAccessException, InstantiationException {
        if (jsonArray == null || clazz == null)
            return null;
        List<T> resultList = new ArrayList<T>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Non-object elements come back as null from optJSONObject and are still passed to
            // parseJson, so the list gets one entry per array element and each parseJson decides
            // how to treat null.
            JSONObject temp = jsonArray.optJSONObject(i);
            T info = clazz.newInstance();
            info.parseJson(temp);
            resultList.add(info);
        }
        return resultList;
    }

    //需要传入Class信息来支持泛型的解析
    public static <T extends IJsonSerializable> T parseObject(JSONObject json, String name,
                                                              Class<T> clazz) throws JSONException, IllegalAccessException, InstantiationException {
        if (json == null || StringUtils.isEmpty(name) || clazz == null)
            return null;
        // A missing or non-object value under name becomes null here, which the delegate returns
        // as null without instantiating clazz.
        JSONObject jsonObject = json.optJSONObject(name);
        return parseObject(jsonObject, clazz);
    }

    public static <T extends IJsonSerializable> T parseObject(JSONObject json,
                                                              Class<T> clazz) throws InstantiationException, IllegalAccessException, JSONException {
        if (json == null || clazz == null)
            return null;
        // The new instance is returned as built, whatever fields parseJson left unset.
        T info = clazz.newInstance();
        info.parseJson(json);
        return info;
    }

    public static <T extends IJsonSerializable> T parseObject(String json, Class<T> clazz)
            throws InstantiationException, IllegalAccessException, JSONException {
        // Empty text returns null before parsing; non-empty text must be a JSON object or
        // JSONException propagates.
        if (StringUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);
        return parseObject(jsonObject, clazz);
    }

    /**
     * Swallows any exception, including one thrown by the object's own toJsonString, and returns
     * null without logging.
     */
    public static String toJsonStringOpt(IJsonSerializable serializable) {
        try {
            return JsonUtils.toJsonString(serializable);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonStringOpt(List<? extends IJsonSerializable> serializableList) {
        try {
            return JsonUtils.toJsonString(serializableList);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true whenever putObject does not throw, including its no-op cases for null json,
     * empty name or null object, so true does not mean a value was written.
     */
    public static boolean putObjectOpt(JSONObject json, String name, IJsonSerializable serializable) {
        try {
            JsonUtils.putObject(json, name, serializable);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Since putArray attaches the array only after its loop, false always comes with json
     * unchanged.
     */
    public static boolean putArrayOpt(JSONObject json, String name, List<? extends IJsonSerializable> serializableList) {
        try {
            JsonUtils.putArray(json, name, serializableList);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Silent wrapper: parse errors, reflection failures and bad input all give null, with nothing
     * logged.
     */
    public static <T extends IJsonSerializable> List<T> parseArrayOpt(String json,
                                                                      Class<T> clazz) {
        List<T> result = null;
        try {
            result = parseArray(json, clazz);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    public static <T extends IJsonSerializable> List<T> parseArrayOpt(String json, String name,
                                                                      Class<T> clazz) {
        List<T> result = null;
        try {
            result = parseArray(json, name, clazz);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    public static <T extends IJsonSerializable> List<T> parseArrayOpt(JSONArray jsonArray,
                                                                      Class<T> clazz) {
        List<T> result = null;
        try {
            result = parseArray(jsonArray, clazz);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * Null is returned both when the key is absent and when parsing fails; the two cases can't be
     * told apart.
     */
    public static <T extends IJsonSerializable> T parseObjectOpt(JSONObject json,
                                                                 String name, Class<T> clazz) {
        T result = null;
        try {
            result = parseObject(json, name, clazz);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    public static <T extends IJsonSerializable> T parseObjectOpt(JSONObject json,
                                                                 Class<T> clazz) {
        T result = null;
        try {
            result = parseObject(json, clazz);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    public static <T extends IJsonSerializable> T parseObjectOpt(String json,
                                                                 Class<T> clazz) {
        T result = null;
        try {
            result = parseObject(json, clazz);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * Null when the key is missing, holds no array, or any element fails to parse.
     */
    public static <T extends IJsonSerializable> List<T> parseArrayOpt(JSONObject json, String name,
                                                                      Class<T> clazz) {
        List<T> result = null;
        try {
            result = parseArray(json, name, clazz);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * The serializer family starts here: same shapes as the IJsonSerializable methods, but each
     * conversion is delegated to a serializer instance, so T needs no base type or constructor.
     */
    public static <T> String toJsonString(T data, IJsonSerializer<T> jsonSerializer)
            throws JSONException {
        if (data == null || jsonSerializer == null) {
            return null;
        }
        return jsonSerializer.toJsonString(data);
    }

    /**
     * Skips both null elements and null results from toJsonObject, so a list [a, null] in which a
     * serializes gives a one-element array; an empty list gives null.
     */
    public static <T> String toJsonString(List<? extends T> dataList,
                                          IJsonSerializer<T> jsonSerializer)
            throws JSONException {
        if (ArrayUtils.isEmpty(dataList) || jsonSerializer == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (T data : dataList) {
            if (data != null) {
                JSONObject jsonObject = jsonSerializer.toJsonObject(data);
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                }
            }
        }
        return jsonArray.toString();
    }

    public static <T> void putObject(JSONObject json, String name,
                                     T data, IJsonSerializer<T> jsonSerializer)
            throws JSONException {
        // Any missing argument makes this a no-op; otherwise name is replaced with the
        // serializer's output.
        if (json == null || StringUtils.isEmpty(name) || data == null || jsonSerializer == null) {
            return;
        }
        json.put(name, jsonSerializer.toJsonObject(data));
    }

    public static <T> void putArray(JSONObject json, String name,
                                    List<? extends T> dataList, IJsonSerializer<T> jsonSerializer)
            throws JSONException {
        if (json == null || StringUtils.isEmpty(name)
                || ArrayUtils.isEmpty(dataList) || jsonSerializer == null) {
            return;
        }
        // Null elements are skipped, and the array is attached only after the loop, so a
        // serializer exception leaves json unchanged.
        JSONArray jsonArray = new JSONArray();
        for (T data : dataList) {
            if (data != null) {
                jsonArray.put(jsonSerializer.toJsonObject(data));
            }
        }
        json.put(name, jsonArray);
    }

    public static <T> List<T> parseArray(JSONObject json, String name,
                                         IJsonSerializer<T> jsonSerializer) throws JSONException {
        if (json == null || StringUtils.isEmpty(name) || jsonSerializer == null) {
            return null;
        }
        // A missing or non-array value under name reaches the JSONArray overload as null and
        // yields null.
        JSONArray jsonArray = json.optJSONArray(name);
        return parseArray(jsonArray, jsonSerializer);
    }

    public static <T> List<T> parseArray(String json, String name,
                                                 IJsonSerializer<T> jsonSerializer) throws JSONException {
        // Unlike the Class-based twin, name is checked before parsing, so parseArray("{", "",
        // serializer) returns null instead of throwing.
        if (StringUtils.isEmpty(json) || StringUtils.isEmpty(name) || jsonSerializer == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);
        return parseArray(jsonObject, name, jsonSerializer);
    }

    public static <T> List<T> parseArray(String json,
                                                 IJsonSerializer<T> jsonSerializer) throws JSONException {
        // The text must be a top-level JSON array.
        if (StringUtils.isEmpty(json) || jsonSerializer == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray(json);
        return parseArray(jsonArray, jsonSerializer);
    }

    /**
     * Non-object elements reach parseJson as null and any null the serializer returns is dropped,
     * so the result can be shorter than the array: with a TemplateJsonSerializer, [{"a":1}, 5]
     * yields one item.
     */
    public static <T> List<T> parseArray(JSONArray jsonArray,
                                                 IJsonSerializer<T> jsonSerializer) throws JSONException {
        if (jsonArray == null || jsonSerializer == null) {
            return null;
        }
        List<T> resultList = new ArrayList<T>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = jsonArray.optJSONObject(i);
            T info = jsonSerializer.parseJson(temp);
            if (info != null) {
                resultList.add(info);
            }
        }
        return resultList;
    }

    public static <T> T parseObject(JSONObject json, String name,
                                    IJsonSerializer<T> jsonSerializer) throws JSONException {
        if (json == null || StringUtils.isEmpty(name) || jsonSerializer == null) {
            return null;
        }
        // A missing or non-object value becomes null, which the next overload returns without
        // calling the serializer.
        JSONObject jsonObject = json.optJSONObject(name);
        return parseObject(jsonObject, jsonSerializer);
    }

    public static <T> T parseObject(JSONObject json,
                                    IJsonSerializer<T> jsonSerializer) throws JSONException {
        if (json == null || jsonSerializer == null) {
            return null;
        }
        // Whatever the serializer builds is returned, including null.
        T info = jsonSerializer.parseJson(json);
        return info;
    }

    public static <T> T parseObject(String json, IJsonSerializer<T> jsonSerializer)
            throws JSONException {
        // Empty text returns null; non-empty text must parse as a JSON object or JSONException
        // propagates.
        if (StringUtils.isEmpty(json) || jsonSerializer == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);
        return parseObject(jsonObject, jsonSerializer);
    }

    /**
     * Any exception, including one from the serializer, gives null with no logging.
     */
    public static <T> String toJsonStringOpt(T data, IJsonSerializer<T> jsonSerializer) {
        try {
            return toJsonString(data, jsonSerializer);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> String toJsonStringOpt(List<? extends T> dataList,
                                             IJsonSerializer<T> jsonSerializer) {
        try {
            return toJsonString(dataList, jsonSerializer);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * true means only that no exception occurred; skipped writes for null or empty arguments also
     * report true.
     */
    public static <T> boolean putObjectOpt(JSONObject json, String name, T data,
                                           IJsonSerializer<T> jsonSerializer) {
        try {
            putObject(json, name, data, jsonSerializer);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static <T> boolean putArrayOpt(JSONObject json, String name,
                                          List<? extends T> dataList, IJsonSerializer<T> jsonSerializer) {
        try {
            putArray(json, name, dataList, jsonSerializer);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Silent wrapper like the Class-based parseArrayOpt: failures and bad input both give null.
     */
    public static <T> List<T> parseArrayOpt(String json,
                                            IJsonSerializer<T> jsonSerializer) {
        List<T> result = null;
        try {
            result = parseArray(json, jsonSerializer);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    public static <T> List<T> parseArrayOpt(String json, String name,
                                            IJsonSerializer<T> jsonSerializer) {
        List<T> result = null;
        try {
            result = parseArray(json, name, jsonSerializer);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    public static <T> List<T> parseArrayOpt(JSONArray jsonArray,
                                            IJsonSerializer<T> jsonSerializer) {
        List<T> result = null;
        try {
            result = parseArray(jsonArray, jsonSerializer);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * Null covers a missing key, a non-object value and a serializer failure alike.
     */
    public static <T> T parseObjectOpt(JSONObject json,
                                       String name, IJsonSerializer<T> jsonSerializer) {
        T result = null;
        try {
            result = parseObject(json, name, jsonSerializer);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    public static <T> T parseObjectOpt(JSONObject json,
                                       IJsonSerializer<T> jsonSerializer) {
        T result = null;
        try {
            result = parseObject(json, jsonSerializer);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    public static <T> T parseObjectOpt(String json,
                                       IJsonSerializer<T> jsonSerializer) {
        T result = null;
        try {
            result = parseObject(json, jsonSerializer);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * Null when the key is missing, holds no array, or the serializer throws on any element.
     */
    public static <T> List<T> parseArrayOpt(JSONObject json, String name,
                                            IJsonSerializer<T> jsonSerializer) {
        List<T> result = null;
        try {
            result = parseArray(json, name, jsonSerializer);
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }
}
