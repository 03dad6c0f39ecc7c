/*
 * Static helpers for strings and URLs. They cover null-tolerant checks and substrings, where the
 * literal text "null" also counts as empty, and query-parameter rewriting built on Android Uri and
 * java.net.URI. They also count text width, where a char below 0x80 counts 1 and most others count
 * 2, and locate a sentence-sized span around a text offset. Most other methods are built on
 * isEmpty and isBlank, so changing what counts as blank changes many results at once. The class
 * keeps no state between calls.
 */
package com.iflytek.lab.util;

import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.iflytek.lab.bean.Range;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StringUtils
{
    private static final String TAG = "StringUtils";
    public static final int LENGTH_ONE_SENTENCE = -1;
    private static final String UTF8 = "utf-8";

    /**
     * Hard sentence ends used when extending a span to the right: ASCII and full-width forms of !,
     * . and ?, the ellipsis character, newline and carriage return.
     */
    private static final String SENTENCE_BREAKER = "!！.。?？…\n\r";
    /**
     * Soft breaks are the hard ends plus full-width and ASCII commas. They are used for the
     * leftward start search and to record optional cut points.
     */
    private static final String SENTENCE_BREAKER2 = SENTENCE_BREAKER + "，,";
    private static final char LEFT_QUOTE = '“';
    /**
     * A closing quote is skipped after a break so that a span never starts on it. It is also
     * absorbed into the trailing run of punctuation at a span's end.
     */
    private static final char RIGHT_QUOTE = '”';

    /**
     * 替换字符串中指定的字符串
     * 
     * @param string
     *            原始字符串
     * @param regex
     *            要替换的字符串
     * @param replacement
     *            被替换的字符串
     * @return 已经替换过的字符串
     */
    public static String replaceStr(String string, String regex, String replacement)
    {
        // Null input returns null instead of throwing. regex is a regular expression, so
        // characters such as . or $ in it are not matched literally.
        if (string == null)
        {
            return null;
        }
        return string.replaceAll(regex, replacement);
    }

    /**
     * 查找str是否包含在是strs的数组中
     * 
     * @param str
     * @param strs
     * @return
     */
    public static boolean isIn(String str, String[] strs)
    {
        // A null str never matches. Entries are compared with str.equals, so null entries in the
        // array are passed over without error.
        if (str == null || ListUtils.isEmpty(strs))
        {
            return false;
        }

        for (String s : strs)
        {
            if (str.equals(s))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 如果src为null则返回defaultStr,否则则返回src
     * 
     * @param src
     * @param defaultStr
     * @return
     */
    public static String ifNull(String src, String defaultStr)
    {
        if (src != null)
        {
            return src;
        }

        return defaultStr;
    }

    /**
     * 判断多个字符串中是否存在空<br/>
     * 如果strs==null或strs.length==0则返回true<br/>
     * 判断多个字符串，存在空(""或" ",即 :length()==0，或者为null)，则返回true
     * 
     * @param strs
     * @return
     */
    public static boolean hasBlank(String... strs)
    {
        // A null or empty argument list counts as blank. Otherwise the first blank entry decides
        // the result.
        if (!ListUtils.isEmpty(strs))
        {
            for (String str : strs)
            {
                if (isBlank(str))
                {
                    return true;
                }
            }
        }
        else
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the text between the first leftStr and the first rightStr. If either is absent or
     * rightStr comes first, title is returned unchanged. For example, "<title>Hi</title>" with
     * "<title>" and "</title>" gives "Hi".
     */
    public static String substring(String title, String leftStr, String rightStr)
    {
        if (title == null)
        {
            return null;
        }

        if (title != null)
        {
            int lIndex = title.indexOf(leftStr);
            int lRight = title.indexOf(rightStr);

            // 尝试获取html中<title></title>中的文本
            if (lIndex > -1 && lRight > -1 && lIndex < lRight)
            {
                title = title.substring(lIndex + leftStr.length(), lRight);
            }
        }
        return title;

    }

    /**
     * 截取子字符串
     * 
     * @param str
     * @param startIndex
     * @return
     */
    public static String substring(String str, int startIndex)
    {
        String result = null;
        // startIndex must lie in [0, length), so an index equal to the length yields null rather
        // than an empty string.
        if (str != null && str.length() > startIndex && startIndex >= 0)
        {
            try
            {
                result = str.substring(startIndex);
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    /**
     * 从左开始截取字符串
     * 
     * @param str
     *            被截取字符串
     * @param endStr
     *            被取字符串到该字符串(之前)
     * @return 截取到的子字符串
     */
    public static String substring(String str, String endStr)
    {
        if (str == null)
        {
            return null;
        }

        // If endStr is absent or sits at index 0, the whole string is returned. For example,
        // ("a.b", ".") gives "a".
        int iEnd = str.indexOf(endStr);
        if (iEnd <= -1 || iEnd <= 0)
        {
            return str;
        }
        return str.substring(0, iEnd);
    }

    /**
     * 截取子字符串
     * 
     * @param str
     * @param startIndex
     * @param endIndex
     * @return
     */
    public static String substring(String str, int startIndex, int endIndex)
    {
        String result = null;
        if (str != null)
        {
            try
            {
                // Any invalid bounds make substring throw, which is swallowed so that the method
                // returns null.
                result = str.substring(startIndex, endIndex);
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    /**
     * 判断字符串是否为空(对应等于""或者"null")
     * 
     * @param str
     * @return
     */
    public static boolean isEmpty(String str)
    {
        // The four-character text "null" is treated as empty, and this carries over to isBlank and
        // every method that uses it.
        if (str == null || str.length() == 0 || "null".equals(str))
        {
            return true;
        }

        return false;
    }

    /**
     * 判断字符串是否为空<br/>
     * 若字符串符合{@link #isEmpty(String)}，或经过"trim"处理后长度为0，则为空
     * 
     * @param str
     * @return
     */
    public static boolean isBlank(String str)
    {
        if (isEmpty(str) || str.trim().length() == 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isHttpUrl(String urlString)
    {
        if (!isBlank(urlString))
        {
            urlString = urlString.toLowerCase().trim();
            return startsWith(urlString, "http:", "https:");
        }
        return false;
    }

    public static boolean isNotBlank(String str)
    {
        return !isBlank(str);
    }

    public static int length(String str)
    {
        if (str == null)
        {
            return 0;
        }
        return str.length();
    }

    /**
     * 转换{@link Object} to {@link String }<br/>
     * 如果original为null，则放回defaultValue
     * 
     * @param original a Object
     * @param defaultValue default return String
     * @return
     */
    public static String toString(Object original, String defaultValue)
    {
        if (original != null)
        {
            return original.toString();
        }
        return defaultValue;
    }

    /**
     * 判断字符串str是否已prefix开头
     * 
     * @param str
     * @param prefix
     * @return
     */
    public static boolean startsWith(String str, String... prefix)
    {
        // A blank str never matches, not even against an empty prefix.
        if (ListUtils.isEmpty(prefix) || isBlank(str))
        {
            return false;
        }

        for (String item : prefix)
        {
            if (str.startsWith(item))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to StringCutter with a scan start of offset when forceFront is set, otherwise up
     * to 50 characters before offset, clamped at 0. The hit runs from offset to offset + length. A
     * null Range gives null, otherwise a two-element {start, end} array.
     */
    public static int[] getSentencesRangeByOffset(String txt, int offset, int length, boolean forceFront)
    {
        // 使用另一种算法
        Range r;
        if (forceFront)
        {
            r = StringCutter.cutString(txt, Math.max(offset, 0), offset, offset + length);
        }
        else
        {
            r = StringCutter.cutString(txt, Math.max(offset - 50, 0), offset, offset + length);
        }

        return r == null ? null : new int[]{r.start, r.end};
    }

    /**
     * Returns {start, end}, end exclusive, for a span containing offset1 that starts just after
     * the previous soft break. The span grows right until it reaches minLength or a hard end.
     * Example: in "Hi. How are you? Fine." with offsets 6 and 8 and minLength 20, the start walks
     * back to the '.' at 2 and becomes 3. The end runs to the '?' at 15, and the result is {3,
     * 16}, which is " How are you?".
     */
    public static int[] getSentencesRangeByOffset(String string, int offset1, int offset2, int minLength)
    {
        if (string == null || offset1 >= string.length())
        {
            return null;
        }

        int startIndex = offset1;
        int endIndex = offset2;

        int nLength = string.length();
        // An end past the text is clamped to the last character index.
        endIndex = endIndex >= nLength ? nLength - 1 : endIndex;

        // 1. 按照左边开始定位，如果向左没有查找到句尾号（如果尾号是引号，则先跳过引号），把clickRangeStartIndex放在开始
        while (startIndex > 0)
        {
            // offset1 itself is checked first, so an offset sitting on a break starts the span
            // just after it. Reaching index 0 leaves the start at 0 without testing character 0.
            char fetchChar = string.charAt(startIndex);
            if (containsChar(SENTENCE_BREAKER2, fetchChar))
            {
                startIndex++;
                break;
            }
            startIndex--;
            continue;
        }

        // Skips one closing quote that follows the break, so a quoted sentence's ending quote is
        // not pulled into the next span.
        if (startIndex < nLength && string.charAt(startIndex) == RIGHT_QUOTE)
        {
            startIndex++;
        }

        if (startIndex < nLength)
        {
            // When the span is already long enough, the requested end is returned as is, without
            // snapping to punctuation.
            if (endIndex - startIndex >= minLength)
            {
                return new int[]{startIndex, endIndex + 1};
            }

            // Holds the position of the last comma-type break passed while extending. It is used
            // to cut back there if the span grows long enough.
            int cutIndex = -1;
            // Extends one character at a time and stops at a hard end, at the last character, or
            // once the span reaches minLength.
            while (endIndex < nLength - 1 && (endIndex - startIndex < minLength))
            {
                char fetchChar = string.charAt(endIndex);
                if (containsChar(SENTENCE_BREAKER, fetchChar))
                {
                    break;
                }
                else
                {
                    if (containsChar(SENTENCE_BREAKER2, fetchChar))
                    {
                        cutIndex = endIndex;
                    }
                    endIndex++;
                }
            }

            // If minLength was reached without a hard end and a comma was passed, the end falls
            // back to that comma rather than stopping mid-phrase.
            if (endIndex - startIndex >= minLength && cutIndex > 0)
            {
                endIndex = cutIndex;
            }

            // 2. 按照句尾号的位置向右查找到的第一个非句尾符
            while (endIndex < nLength - 1)
            {
                // Absorbs a run of breaks and closing quotes, then steps back one from the first
                // other character. The returned end adds 1 to make it exclusive.
                char fetchChar = string.charAt(endIndex);
                if (containsChar(SENTENCE_BREAKER2, fetchChar) || fetchChar == RIGHT_QUOTE)
                {
                    endIndex++;
                }
                else
                {
                    endIndex--;
                    break;
                }
            }
            return new int[]{startIndex, endIndex + 1};
        }

        return null;
    }

    /**
     * 查找字符串是否包含字符ch
     * 
     * @param string
     *            要处理的字符串
     * @param ch
     *            期望查找的字符
     * @return 当字符串中存在该字符时，返回true，否则返回false。
     */
    public static boolean containsChar(String string, char ch)
    {
        // A null string contains nothing. ch is matched by exact char value.
        if (string == null)
        {
            return false;
        }

        int length = string.length();
        for (int i = 0; i < length; i++)
        {
            if (string.charAt(i) == ch)
            {
                return true;
            }
        }
        return false;
    }

    // 格式化数字
    public static String formatMoney(String s)
    {
        try
        {
            // The pattern "0.00" always prints two decimals, so "5" gives "5.00" and "3.14159"
            // gives "3.14". BigDecimal keeps the input exact before formatting.
            DecimalFormat df = new DecimalFormat("0.00");
            BigDecimal bd = new BigDecimal(s);
            return df.format(bd);
        }
        catch (Exception e)
        {
            // Non-numeric or null input is logged and handed back unchanged rather than thrown.
            Logging.e("moneyfmt", e.getMessage());
            return s;
        }
    }

    /**
     * 对内容进行URL解码(UTF-8)，内容为空或解码失败时返回defaultString
     * 
     * @param content
     * @return
     */
    public static final String decodeHttpUrl(String content, String defaultString)
    {
        if (!isBlank(content))
        {
            try
            {
                // Decodes %XX escapes as UTF-8 and turns '+' into a space, so "a%20b+c" becomes "a
                // b c". A malformed escape throws, and the default is returned.
                content = URLDecoder.decode(content, "UTF-8");
                return content;
            }
            catch (Exception e)
            {
            }
        }
        return defaultString;
    }

    /**
     * <p>
     * Detect if a given string is a web address or not, using {@link Patterns#WEB_URL}.
     * </p>
     * 
     * @param url
     * @return
     */
    public static final boolean isUrl(String url)
    {
        if (isBlank(url))
        {
            return false;
        }

        // Leading and trailing spaces are ignored, but the whole trimmed text must match, not just
        // a part of it.
        return Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * <p>
     * Guess URL from a given string.
     * </p>
     * 
     * @param url
     * @return
     */
    public static final String buildUrl(String url)
    {
        return URLUtil.guessUrl(url);
    }

    /**
     * 按字典序重排URL的query参数的顺序
     */
    public static final String reorderUriParameters(String url)
    {
        if (!isBlank(url))
        {
            String ret;
            Uri uri = Uri.parse(url);
            Set<String> names = uri.getQueryParameterNames();
            if (names == null || names.isEmpty())
            {
                ret = url;
            }
            else
            {
                List<String> list = new ArrayList<String>(names);
                // Names are sorted in String order, which is case-sensitive, so uppercase keys
                // come before lowercase ones.
                Collections.sort(list);
                Uri.Builder builder = uri.buildUpon();
                // The old query is dropped and rebuilt. getQueryParameter yields one decoded value
                // per name, so a repeated name keeps a single value, and values are re-encoded
                // when appended.
                builder.query(null);
                for (String key : list)
                {
                    String value = uri.getQueryParameter(key);
                    builder.appendQueryParameter(key, value);
                }
                ret = builder.build().toString();
            }
            return ret;
        }
        return url;
    }

    /**
     * 提取文本的第一行
     */
    public static final String getFirstLine(String content)
    {
        if (!isBlank(content))
        {

            // Text that starts with a newline yields "". Text without a newline is returned whole,
            // and blank input is returned untouched.
            int idx = content.indexOf('\n');
            if (idx >= 0)
            {
                content = idx == 0 ? "" : content.substring(0, idx);
            }
        }
        return content;
    }

    public static String toABSUrl(String baseUrl, String url)
    {
        try
        {
            if (isBlank(url) || isBlank(baseUrl))
            {
                url = null;
            }
            else if (!startsWith(url.trim().toLowerCase(), "http://", "https://"))
            {
                // 在确定url是短链接时处理
                URI base = new URI(baseUrl);
                URI abs = base.resolve(url);
                url = abs.toURL().toString();
            }
        }
        catch (URISyntaxException e)
        {
            url = null;
        }
        catch (Exception e)
        {
            url = null;
        }
        return url;
    }

    /**
     * 替换URL的Query参数为指定值
     * 
     * @param name
     *            参数名
     * @param value
     *            参数值
     * @return uri字符串
     */
    public static String replaceUrlQuery(Uri uri, String oldUrl, String name, String value)
    {
        // Wraps the single pair in a map so that both overloads share one merge path.
        Map<String, String> map = new HashMap<String, String>();
        map.put(name, value);
        return replaceUrlQuery(uri, oldUrl, map);
    }

    public static String replaceUrlQuery(Uri uri, String oldUrl, Map<String, String> replacement)
    {
        // With no replacements, oldUrl is returned as given, even when uri is set.
        String url = oldUrl;
        if (replacement != null && !replacement.isEmpty())
        {
            Map<String, String> map = new HashMap<String, String>();
            // A supplied uri takes precedence, and oldUrl is parsed only when uri is null.
            if (uri == null)
            {
                uri = Uri.parse(oldUrl);
            }
            Set<String> names = uri.getQueryParameterNames();
            if (names != null)
            {
                for (String key : names)
                {
                    String value = uri.getQueryParameter(key);
                    map.put(key, value);
                }
            }
            // Replacement values overwrite existing ones with the same name, and new names are
            // added.
            for (String key : replacement.keySet())
            {
                String value = replacement.get(key);
                map.put(key, value);
            }
            Uri.Builder builder = uri.buildUpon();
            builder.clearQuery();
            // The query is rebuilt from a HashMap, so the parameter order of the input is not
            // kept.
            for (String key : map.keySet())
            {
                String value = map.get(key);
                builder.appendQueryParameter(key, value);
            }
            url = builder.build().toString();
        }
        return url;
    }

    /**
     * 对URL追加目标参数
     * 
     * @param kv
     *            以k v k v 的形式出现
     */
    public static String appendQueryForUrl(String url, String... kv)
    {
        if (kv != null && kv.length > 0)
        {
            Uri.Builder b = Uri.parse(url).buildUpon();
            int length = kv.length;
            // Keys and values alternate, so an odd count cannot be paired and is rejected before
            // anything is appended.
            if (length % 2 != 0)
            {
                throw new IllegalArgumentException("kv的参数必须是偶数个");
            }
            for (int i = 0; i < length; i += 2)
            {
                String key = kv[i];
                String value = kv[i + 1];
                b.appendQueryParameter(key, value);
            }
            url = b.toString();
        }
        return url;
    }

    /**
     * 比较字符串是否相同<br/>
     * 在该方法中，允许str1，str2为null,在调用{@link String#equalsIgnoreCase(String)}方法时，要求没有null值
     * 
     * @param str1
     * @param str2
     * @return 如果两个字符串都为null，则返回true；如果只有其中一个字符串为null，则返回false
     */
    public static boolean equalsIgnoreCase(String str1, String str2)
    {
        // The same reference, including both being null, counts as equal.
        if (str1 == str2)
        {
            return true;
        }

        if (str1 != null)
        {
            return str1.equalsIgnoreCase(str2);
        }
        // Only reached when str1 is null and str2 is not, so this compares against null and yields
        // false.
        return str2.equalsIgnoreCase(str1);
    }

    /***
     * 获取字符串的长度，如果有中文，则每个中文字符计为2位
     * 
     * @param value
     *            指定的字符串
     * @return 字符串的长度
     */
    public static int calcTextLength(String value)
    {
        if (value == null)
        {
            return 0;
        }

        int valueLength = 0;
        for (int i = 0; i < value.length(); i++)
        {
            // Example: "ab中" counts 1 + 1 + 2 = 4. A character outside the basic plane is two
            // chars and counts 4.
            if (value.charAt(i) < 0x80)
            {
                valueLength += 1;
            }
            else
            {
                valueLength += 2;
            }
        }
        return valueLength;
    }

    /**
     * 省略字符串函数
     * 
     * @param s
     *            省略的字符串
     * @return 省略换行符后的字符串，如果字符串长度大于40，则将头尾各长15的字符串以“...”连接起来。
     */
    public static String ellipse(String s)
    {
        if (!isBlank(s))
        {
            // Both kinds of line break become a visible ↵ so that the result stays on one line.
            s = s.replaceAll("\\n", "↵").replaceAll("\\r", "↵");
            int l = s.length();
            if (l > 40)
            {
                // Keeps 15 chars from each end, so any text over 40 chars shrinks to 33.
                s = s.substring(0, 15) + "..." + s.substring(l - 15, l);
            }
        }
        return s;
    }

    /**
     * 构建URL地址
     * 
     * @param t1
     * @param t2
     * @return
     */
    public static String buildUrl(String t1, String t2)
    {
        // Joins with exactly one slash, so "a/" + "/b" and "a" + "b" both give "a/b". Null
        // arguments throw.
        boolean t1EndWithSlash = t1.endsWith("/");
        boolean t2StartWithSlash = t2.startsWith("/");
        if (t1EndWithSlash && t2StartWithSlash)
        {// 变成一个
            return t1 + t2.substring(1);
        }
        else if (!t1EndWithSlash && !t2StartWithSlash)
        {// 补一个
            return t1 + "/" + t2;
        }
        return t1 + t2;
    }

    /**
     * 获取字符串的字节长度<br/>
     * 如果字符串为空，返回0，否则按指定字符集调用getBytes()计算。
     * 
     * @param str
     *            参与和处理的字符串
     * @param charset
     *            字符集
     * @return 字符串的字节长度
     * @throws UnsupportedEncodingException
     */
    private static int getByteLength(String str, String charset) throws UnsupportedEncodingException
    {
        int length = 0;

        // isEmpty also treats the text "null" as empty, so that input reports 0 bytes.
        if (isEmpty(str))
        {
            length = 0;
        }
        else
        {
            length = str.getBytes(charset).length;
        }

        return length;
    }

    /**
     * 采用Optimistic方式计算一个字符串的 byte 长度<br/>
     * 如果 charset为null或者charset==""，则设置 charset 为 UTF-8；如果 调用
     * {@link #getByteLength(String, String)}出现异常，则按UTF-8调用getBytes();如果仍出现异常，则为字符串长度
     * 
     * @param str
     *            字符串
     * @param charset
     *            字符编码集。
     * @return
     */
    public static int getByteLengthOpt(String str, String charset)
    {
        int length = 0;
        // 设置默认字符编码集
        charset = isEmpty(charset) ? UTF8 : charset;

        try
        {// 采用指定字符编码集计算字符串字节长度
            length = getByteLength(str, charset);
        }
        catch (Exception e)
        {
            try
            {// 如果抛出异常,则采用 默认字符编码集计算字符串字节长度
                // Reached for an unsupported charset. str is not null here, because getByteLength
                // returns 0 for null without throwing.
                length = str.getBytes(UTF8).length;
            }
            catch (Exception e1)
            {
                length = str.length();
            }
        }
        return length;
    }

    /**
     * 按字节长度截取字符串
     * 
     * @param str
     *            需要截取的字符串，如果该字符串是null值，则出现{@link NullPointerException}异常
     * @param toCount
     *            需要截取的字节数(有中文占两个字节)
     * @return 截取的字符串,如果出现{@link UnsupportedEncodingException}异常，输出StringBuffer字符串
     */
    public static String cutString(String str, int toCount)
    {
        // Walks char by char, giving a width of 2 to emoji-range chars and to chars that take more
        // than one UTF-8 byte, and 1 otherwise. It stops before the first char that would exceed
        // toCount. Example: ("ab中c", 3) adds a to reach 1, b to reach 2, then 中 would reach 4,
        // which exceeds 3, giving "ab".
        StringBuffer sb = new StringBuffer();
        int reInt = 0;
        // 字符串长度
        int length = str.length();
        for (int i = 0; i < length; i++)
        {
            try
            {
                // Single UTF-16 units are taken, so each half of a surrogate pair counts 2 on its
                // own through containsEmoji, and the limit can fall between the two halves.
                String tem = str.substring(i, i + 1);
                if (containsEmoji(tem))
                {
                    reInt += 2;
                }
                else
                {
                    int tempInt = tem.getBytes(UTF8).length;
                    if (tempInt == 1)
                    {
                        reInt += 1;
                    }
                    else if (tempInt > 1)
                    {
                        reInt += 2;
                    }
                }

                if (reInt <= toCount)
                {
                    sb.append(tem);
                    Logging.i("string", "tem is " + tem + "\tlength is " + reInt + "\tsb is " + sb.toString());
                }
                else
                {
                    break;
                }
            }
            catch (UnsupportedEncodingException e)
            {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Returns true as soon as any char lies outside the ordinary ranges that isEmojiCharacter
     * allows.
     */
    public static boolean containsEmoji(String source)
    {
        int len = source.length();
        boolean isEmoji = false;
        for (int i = 0; i < len; i++)
        {
            char codePoint = source.charAt(i);
            if (isEmojiCharacter(codePoint))
            {
                isEmoji = true;
                break;
            }
        }
        return isEmoji;
    }

    // 不在常规字符范围内的字符视为emoji
    private static boolean isEmojiCharacter(char codePoint)
    {
        // Allowed chars are NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Surrogate
        // halves, other control chars, 0xFFFE and 0xFFFF therefore count as emoji.
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

    /**
     * Uses the same widths as cutString but over the whole string, so "ab中" gives 4. An encoding
     * failure returns the plain char count instead.
     */
    public static int strLength(String str)
    {
    	int reInt = 0;
    	//字符串长度
    	int length=str.length();
	    	for(int i=0;i<length;i++){
	    		try {
					String tem=str.substring(i,i+1);				
					if(containsEmoji(tem)){
						reInt+=2;
					}else{
						int tempInt;
						tempInt = tem.getBytes(UTF8).length;
						if(tempInt==1){
							reInt += 1;
						}else if(tempInt>1){
							reInt += 2;
						}
					}
					
				} catch (UnsupportedEncodingException e) {
					reInt = length;
					break;
				}
	    	}
	    	return reInt;
    	
    }
}
