/*
 * Static helpers that turn a string into a primitive with a caller-supplied fallback, test a char
 * against a fixed set of Chinese full-width and ASCII punctuation, and format doubles through
 * DecimalFormat.
 */
package com.iflytek.ys.core.util.common;

import java.text.DecimalFormat;

public class ValueUtils {
	/*中英文标点 ，。！？；,.!?;*/
	private static final char[] PUNCTUATION = { 
		'，', '。', '！', '？', '；', ',', '.', '!', '?', ';' 
	};

	//避免ValueUtils被实例化
	private ValueUtils() {
		// Throwing here makes even a reflective construction fail, not just a plain new.
		throw new RuntimeException("should not initialize");
	}

	public static byte parseByte(String str, byte defaultVal) {
		try {
			// Any exception, such as NumberFormatException for "300" (outside byte range) or for
			// null, skips the assignment and leaves defaultVal as given.
			defaultVal = Byte.parseByte(str);
		} catch (Exception e) {
		}

		return defaultVal;
	}

	public static char parseChar(String str, char defaultVal) {
		try {
			// A null or empty string throws here, so the fallback is returned; otherwise only the
			// first char is taken, so "abc" gives 'a'.
			defaultVal = str.charAt(0);
		} catch (Exception e) {
		}

		return defaultVal;
	}

	public static short parseShort(String str, short defaultVal) {
		try {
			defaultVal = Short.parseShort(str);
		} catch (Exception e) {
		}

		return defaultVal;
	}

	public static int parseInt(String str, int defaultVal) {
		try {
			defaultVal = Integer.parseInt(str);
		} catch (Exception e) {
		}

		return defaultVal;
	}

	public static long parseLong(String str, long defaultVal) {
		try {
			defaultVal = Long.parseLong(str);
		} catch (Exception e) {
		}

		return defaultVal;
	}

	public static float parseFloat(String str, float defaultVal) {
		try {
			defaultVal = Float.parseFloat(str);
		} catch (Exception e) {
		}

		return defaultVal;
	}

	public static double parseDouble(String str, double defaultVal) {
		try {
			defaultVal = Double.parseDouble(str);
		} catch (Exception e) {
		}

		return defaultVal;
	}

	public static boolean parseBoolean(String str, boolean defaultVal) {
		try {
			defaultVal = Boolean.parseBoolean(str);
		} catch (Exception e) {
		}

		return defaultVal;
	}
	
	public static String toIntZeroOne(boolean b){
		return b? "1" : "0";
	}
	
	public static boolean isPunctuation(char ch){
		boolean isPunctuation = false;
		// Linear scan over the ten listed chars; a colon or any other mark not in the array gives
		// false.
		for(char c : ValueUtils.PUNCTUATION){
			if(ch == c){
				isPunctuation = true;
				break;
			}
		}
		return isPunctuation;
	}

	/*********************************************************************
	* 功能说明：返回格式化后的值
	* 参数说明：
	* 	double value 要格式化的数字
	* 	String formatString 格式化字符串,参照DecimalFormat中的格式
	* 返回值：格式化后的字符串，格式无效时返回String.valueOf(value)
	*********************************************************************/
	public static String getFormatValue(double value, String formatString){
		String result = null;
		try{
			// A new DecimalFormat is built on every call; an invalid pattern throws
			// IllegalArgumentException from the constructor and lands in the catch.
			DecimalFormat df = new DecimalFormat(formatString);
			result = df.format(value);
		}catch(Exception e){
			result = String.valueOf(value);
		}
		return result;
	}
	
	public static String getFormatValueTwoDecimal(double value){
		// The two optional fraction digits drop trailing zeros: 3.14159 gives "3.14" and 2.0 gives
		// "2".
		return getFormatValue(value,"#.##");
	}

}
