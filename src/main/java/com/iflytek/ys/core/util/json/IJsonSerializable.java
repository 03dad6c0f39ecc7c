package com.iflytek.ys.core.util.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json序列化接口
 */
public interface IJsonSerializable {
    /**
     * 支持包含泛型的方式解析String< br>
     * 例子可以参考<br>
     * {@code List<LangMediaInfo> languageMediaInfos = JsonUtils.parseArray(JSON, LangMediaInfo.class);}<br>
     * 更详细信息可以参考JsonUtils<br>
     *
     * @param jsonObject jsonObject对象
     */
    void parseJson(JSONObject jsonObject) throws JSONException;

    /**
     * 支持包含泛型的方式解析String< br>
     * 例子可以参考<br>
     * {@code List<LangMediaInfo> languageMediaInfos = JsonUtils.parseArray(JSON, LangMediaInfo.class);}<br>
     * 更详细信息可以参考JsonUtils<br>
     *
     * @param string 待解析的json字符串
     */
    void parseJson(String string) throws JSONException;

    /**
     * 构造json字符串< br>
     *
     * @return json字符串
     */
    String toJsonString() throws JSONException;

    /**
     * 构造json对象< br>
     *
     * @return json对象
     */
    JSONObject toJsonObject() throws JSONException;

}
