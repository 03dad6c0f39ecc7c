/*
 * Picks a short title from free text: it skips to the first printable ASCII or CJK-range char,
 * then takes the run before the first comma, full stop, quote, exclamation or question mark or
 * line break. If the text starts with one of these, the first line is used, and empty input gives
 * "文章".
 */
package com.iflytek.ys.common.speech.utils;

import com.iflytek.ys.core.util.common.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 标题提取策略
 */
public class TitleExtractor {
    public static String extractTitle(String text) {
        String result = "文章";
        if (!StringUtils.isEmpty(text)) {
            // 从第一个非空的位置开始提取标题
            Pattern unspacePattern = Pattern.compile("[\\u0021-\\u007E\\u2E80-\\uFE4F]");
            Matcher unspaceMatcher = unspacePattern.matcher(text);
            if (unspaceMatcher.find()) {
                text = text.substring(unspaceMatcher.start());
            }

            // 用第一句话做标题
            Pattern pattern1 = Pattern.compile("^[^，,。\"“！\\!\\?？\\r\\n]+");
            Matcher m1 = pattern1.matcher(text);
            if (m1.find()) {
                result = m1.group(0);
            } else {
                // 如果没有合适的句子，以第一行做为标题
                Pattern pattern2 = Pattern.compile("^[^\\r\\n]+");
                Matcher m2 = pattern2.matcher(text);
                // A line break right at the start makes this fail as well, so the default title is
                // kept.
                if (m2.find()) {
                    result = m2.group(0);
                }
            }
        }
        return result;
    }
}
