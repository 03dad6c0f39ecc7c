/*
 * Stores any metric value as a Double, with a flag recording whether it came in as floating point.
 * getNumber uses the flag: floating input returns the stored Double, and long input returns a
 * Long. A long is exact only up to 2^53 in magnitude.
 */
package com.iflytek.mobileapm.agent.metric;

import com.iflytek.mobileapm.agent.utils.DoubleFormatter;

/**
 * 度量值，保存数值并记录其为浮点数还是整数
 * 
 */
public final class NumericValue {
	private Double value = 0.0;
	private boolean isDouble;

	public NumericValue(double value) {
		this.value = DoubleFormatter.format(value);
		isDouble = true;
	}

	public NumericValue(long value) {
		this.value = Double.valueOf(value);
		isDouble = false;
	}

	/**
	 * 获得Number类型
	 * 
	 * @return
	 */
	public final Number getNumber() {
		// For example, new NumericValue(7L) stores 7.0, and this returns Long 7.
		return isDouble ? (Number) value : getLong();
	}

	private Double getDouble() {
		return value;
	}

	private Long getLong() {
		return value.longValue();
	}

	private void setValue(double value) {
		this.value = DoubleFormatter.format(value);
		isDouble = true;
	}

	private void setValue(long value) {
		this.value = Double.valueOf(value);
		isDouble = false;
	}

	private boolean isDouble() {
		return isDouble;
	}

	private void setDouble(boolean isDouble) {
		this.isDouble = isDouble;
	}

}
