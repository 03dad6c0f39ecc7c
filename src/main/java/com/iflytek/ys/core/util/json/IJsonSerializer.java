package com.iflytek.ys.core.util.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 对象Json序列化接口
 *
 * @param <T> 泛型
 */
public interface IJsonSerializer<T> {

	/**
	 * 构造json对象
	 *
	 * @param data 目标对象
	 * @return Json对象
	 */
	public JSONObject toJsonObject(T data) throws JSONException;

	/**
	 * 构造json字符串
	 *
	 * @param data 目标对象
	 * @return 字符串
	 */
	public String toJsonString(T data) throws JSONException;

	/**
	 * 解析Json
	 *
	 * @param jsonObject Json对象
	 * @return 构造的主语
	 */
	public T parseJson(JSONObject jsonObject) throws JSONException;

	/**
	 * 解析字符串
	 *
	 * @param string 字符串对象
	 * @return 构造的主语
	 */
	public T parseJson(String string) throws JSONException;

}
