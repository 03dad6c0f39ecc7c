/*
 * Parses strings into numbers leniently, returning a caller default instead of throwing. Also
 * holds small integer helpers for membership, half-open ranges, truncating averages, sums,
 * larger/smaller value and spelling a digit string in Chinese numerals.
 */
package com.iflytek.lab.util;

import java.math.BigDecimal;

public class NumberUtils {

	/**
	 * 浮点数转换
	 */
	public static final BigDecimal parseBigDecimal(String value, BigDecimal defaultValue) {
		BigDecimal v = defaultValue;
		try {
			v = new BigDecimal(value);
		} catch (Exception e) {
			// ignore
		}
		return v;
	}

	public static final float parseFloat(String value) {
		return parseFloat(value, 0);
	}

	public static final float parseFloat(String value, float defaultValue) {
		float v = defaultValue;
		try {
			v = Float.parseFloat(value);
		} catch (Exception e) {
			// ignore
		}
		return v;
	}

	/**
	 * 转换字符串为int类型数据
	 *
	 * @param str String类型数据
	 * @param repVal 转换失败时返回的默认值
	 */
	public static int parseInt(String str, int repVal) {
		try {
			if (str != null) {
				repVal = Integer.parseInt(str);
			}
		} catch (Exception e) {
			// ignore
		}
		return repVal;
	}

	/**
	 * 转换字符串为long类型数据
	 *
	 * @param str String类型数据
	 * @param repVal 转换失败时返回的默认值
	 */
	public static long parseLong(String str, long repVal) {
		try {
			if (str != null) {
				repVal = Long.parseLong(str);
			}
		} catch (Exception e) {
			// ignore
		}
		return repVal;
	}

	/**
	 * 如果para为null，返回defaultValue
	 */
	public static int ifNull(Integer para, int defaultValue) {
		return para != null ? para : defaultValue;
	}

	/**
	 * 如果para为null，返回defaultValue
	 */
	public static long ifNull(Long para, long defaultValue) {
		return para != null ? para : defaultValue;
	}

	public static boolean isIn(int value, int... values) {
		if (values == null || values.length == 0) {
			return false;
		}

		for (int i : values) {
			if (value == i) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断值是否在[start, end)区间内
	 */
	public static boolean between(int value, int start, int end) {
		return value >= start && value < end;
	}

	/**
	 * 求多个数的平均值，小数部分舍去
	 */
	public static int avg(int... numbers) {
		if (numbers == null || numbers.length == 0) {
			throw new RuntimeException("numbers不能为null");
		}

		int v = 0;
		for (int number : numbers) {
			v += number;
		}
		v = v / numbers.length;

		return v;
	}

	/**
	 * Writes each digit as a numeral. Unless the digit is zero or the last one, it also appends
	 * the place unit units[length - 2 - i]. "105" traces as 一 plus 百, then 零, then 五, giving
	 * "一百零五". Input must hold only digits, at most 12 of them, or the array lookups go out of
	 * range.
	 */
	public static String numberToChinese(String value) {
		String chineseUnits[] = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
		String units[] = { "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千" };

		StringBuilder resultBuilder = new StringBuilder();
		int length = value.length();
		for (int i = 0; i < length; i++) {
			int number = value.charAt(i) - '0';
			if (i == length - 1 || number == 0) {
				resultBuilder.append(chineseUnits[number]);
			} else {
				resultBuilder.append(chineseUnits[number]).append(units[length - 2 - i]);
			}
		}

		return resultBuilder.toString();
	}

	public static float plus(float[] values) {
		float v = 0;
		if (values != null) {
			for (float f : values) {
				v += f;
			}
		}
		return v;
	}

	/**
	 * Each step passes through float, so once the total reaches 16777216 small addends can be
	 * lost: 16777216 plus 1 stays 16777216.
	 */
	public static int plus(int[] values) {
		int v = 0;
		if (values != null) {
			for (int f : values) {
				// accumulated in float precision
				v = (int) ((float) v + f);
			}
		}
		return v;
	}

	/**
	 * 获取最大值
	 */
	public static final int minMin(int v1, int v2) {
		if (v1 >= v2) {
			return v1;
		}
		return v2;
	}

	/**
	 * 获取最小值
	 */
	public static final int maxMax(int v1, int v2) {
		if (v1 <= v2) {
			return v1;
		}
		return v2;
	}

}
