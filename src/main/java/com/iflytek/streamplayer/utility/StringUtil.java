/*
 * Text helpers. The blank check builds on TextUtils, and isNotEmpty and ToDBC rely on it. Also
 * here: splitting on a literal separator, full-width and half-width conversion by a fixed offset,
 * text width measured with a fresh Paint, and a CJK range check.
 */
package com.iflytek.streamplayer.utility;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 字符窜小工具类
 */
public class StringUtil
{
	private static int	mIconWidth	= -1;

	/**
	 * 获取文本绘制宽度
	 * 
	 * @param string
	 * @param size
	 * @return 文本宽度
	 */
	public static float getStringDrawWidth(String string, int size)
	{
		Paint textPaint = new Paint();
		textPaint.setTextSize(size);
		// Measures at the given text size with a default Paint, so a null string throws.
		return textPaint.measureText(string, 0, string.length());
	}

	/**
	 * 去空格 null return true;
	 * 
	 * @param cchar
	 *            字符窜
	 * @return 为空或全为空白时返回true
	 */
	public static final boolean isEmptyOrWhiteBlack(CharSequence cchar)
	{
		// Null, "" and "   " all give true, because trim removes leading and trailing characters
		// up to the space.
		return TextUtils.isEmpty(cchar) || TextUtils.isEmpty(cchar.toString().trim());
	}

	/**
	 * 判断字符窜是否不为空
	 * 
	 * @param cchar
	 * @return 不为空返回true
	 */
	public static final boolean isNotEmpty(CharSequence cchar)
	{
		return !isEmptyOrWhiteBlack(cchar);
	}

	/**
	 * 根据符号 分割为数组
	 * 
	 * @param original
	 *            要分割的字符窜
	 * @param separator
	 *            分隔符
	 * @return 分割结果，未找到分隔符时返回null
	 */
	public static final String[] splitBy(String original, String separator)
	{
		ArrayList<String> out = new ArrayList<String>();
		// Splits on a literal separator, not a regex. "a,,b" on "," gives ["a","","b"] and "a,"
		// gives ["a",""]. Text without the separator returns null, not a one-element array.
		int j = original.indexOf(separator);
		while (j >= 0)
		{
			if (j == 0)
				out.add("");
			else
				out.add(original.substring(0, j));
			original = original.substring(j + separator.length());
			j = original.indexOf(separator);
			if (j == -1)
				out.add(original);
		}

		String[] arr = null;
		if (!out.isEmpty())
		{
			int N = out.size();
			arr = new String[N];
			for (int i = 0; i < N; i++)
				arr[i] = out.get(i);
		}
		return arr;
	}

	/**
	 * 全角转换为半角
	 * 
	 * @return 转换后的字符窜
	 */
	public static String ToDBC(CharSequence cchar)
	{
		if (isEmptyOrWhiteBlack(cchar))
		{
			// Blank input, including all-whitespace text, returns "" rather than the original
			// spaces.
			return "";
		}
		char[] c = cchar.toString().toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] == '\u3000')
			{
				c[i] = ' ';
			}
			else if (c[i] > '\uff00' && c[i] < '\uff5f')
			{
				// Full-width forms U+FF01..U+FF5E drop by 65248 (0xFEE0) to ASCII, so U+FF21
				// becomes 'A'. The ideographic space U+3000 became a plain space above.
				c[i] = (char) (c[i] - 65248);

			}
		}
		String returnString = new String(c);

		return returnString;
	}

	/**
	 * 半角转换为全角
	 * 
	 * @return 转换后的字符窜
	 */
	public static String ToSBC(String input)
	{
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] == 32)
			{
				c[i] = (char) 12288;
				continue;
			}
			// Printable ASCII 33..126 rises by 65248, so 'A' (65) becomes U+FF21. A space became
			// U+3000 (12288) above, and other characters are unchanged.
			if (c[i] < 127 && c[i] > 32)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}

	public static boolean isChinese(char c)
	{
		// A char can't exceed 0xFFFF, so any char from U+4E00 upward returns true, including
		// full-width forms such as U+FF21.
		return c >= (char) 0x4e00 && c <= 0x29fa5;
	}
}
