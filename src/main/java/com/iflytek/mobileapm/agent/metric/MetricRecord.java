/*
 * A public-field record of one metric: its key, type, total duration, count, timestamp and an
 * optional numeric value. toJsonArray writes only type, key and value, in that order.
 */
package com.iflytek.mobileapm.agent.metric;

import org.json.JSONArray;

/**
 * 度量统计结果
 * 
 */
public final class MetricRecord {
	/**
	 * 度量名称
	 */
	public String key;

	/**
	 * 度量类型
	 */
	public int type;

	/**
	 * 度量总耗时
	 */
	public long duration;

	/**
	 * 度量计数
	 */
	public int count;

	/**
	 * 度量附属值,为用户自定义的metric
	 */
	public NumericValue value;
	
	/**
	 * 性能指标通知时间
	 */
	public long timestamp;

	/**
	 * 设置计算生成的值
	 * 
	 * @param value
	 *            计算会用到的值
	 */
	private void setValue(NumericValue value) {
		this.value = value;
	}

	/**
	 * 
	 * 设置度量的值(浮点数)
	 * 
	 * @param value
	 *            度量值
	 */
	public final void setValue(double value) {
		this.value = new NumericValue(value);
	}

	private void setValue(long value) {
		this.value = new NumericValue(value);
	}

	/**
	 * 将度量记录转换成JSONArray
	 * 
	 * @return
	 */
	private JSONArray toJsonArray() {
		JSONArray data = new JSONArray();
		data.put(type);
		data.put(key);
		// The value keeps its integer or floating form. A long value of 3 gives the array [type,
		// key, 3], not 3.0.
		data.put(value.getNumber());
		return data;
	}

}
