/*
 * Describes one configurable search engine and converts between a keyword and that engine's result
 * URL. urlPattern carries a {keyword} placeholder, and buildEx substitutes a URL-encoded keyword
 * into it. parseKeyword works the other way: it first derives the query parameter name (key) from
 * where the placeholder sits, then reads that parameter back out of a visited URL. isSearchResult
 * tests a URL against every engine's urlRegex list, with compiled patterns cached in a map that
 * all instances share.
 */
package com.alnedex.hmreader.app.bean;

import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

@Keep
public class SearchEngine {

    /**
     * Values for iconType; new instances default to ICON_TYPE_REMOTE.
     */
    public static final int ICON_TYPE_RES = 1;
    public static final int ICON_TYPE_REMOTE = 2;

    public String id;
    public String name;
    public String icon;
    public int iconType = ICON_TYPE_REMOTE;
    public String key;
    public String urlPattern;
    public int priority;
    public String status;
    public String domain;
    public String[] urlRegex;

    /**
     * Class-wide cache from regex text to compiled Pattern, shared by every thread that calls
     * isSearchResult.
     */
    private static Map<String, Pattern> PATTERN_MAP = new ConcurrentHashMap<>();

    /**
     * Concurrent first lookups of the same text may each compile and put; the entries are
     * equivalent, and the last write is kept. An invalid regex throws PatternSyntaxException to
     * the caller.
     */
    private static Pattern getPattern(String pattern) {
        Pattern p = PATTERN_MAP.get(pattern);
        if(p == null) {
            p = Pattern.compile(pattern);
            PATTERN_MAP.put(pattern, p);
        }
        return p;
    }

    /**
     * Returns true at the first regex, in any engine, that matches anywhere in url, because find()
     * needs no full match. Null or empty regex arrays and blank entries are skipped.
     */
    public static boolean isSearchResult(String url, List<SearchEngine> searchEngines) {
        if(ListUtils.isEmpty(searchEngines)) {
            return false;
        } else if(StringUtils.isBlank(url)) {
            return false;
        }

        for(SearchEngine searchEngine : searchEngines) {
            String[] urlRegexes = searchEngine.urlRegex;
            if(urlRegexes != null && urlRegexes.length != 0) {
                for(String urlRegex : urlRegexes) {
                    if(!StringUtils.isBlank(urlRegex)) {
                        if(getPattern(urlRegex).matcher(url).find()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when id is exactly "1"; in that case parseKeyword takes the parseKeywordBaidu
     * path.
     */
    public boolean isBaidu() {
        return "1".equals(id);
    }

    private void parseKey() {
        if(StringUtils.isNotBlank(key) || StringUtils.isBlank(urlPattern)) {
            return;
        }

        try {
            Uri uri = Uri.parse(urlPattern);
            Set<String> names = uri.getQueryParameterNames();
            if(names != null) {
                for(String name : names) {
                    String value = uri.getQueryParameter(name);
                    if(TextUtils.equals(value, "{keyword}")) {
                        this.key = name;
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Parsed from urlPattern on the first keyword parse and reused after that, so a later change
     * to urlPattern does not reach it.
     */
    public Uri mUri;

    /**
     * Accepts either the host of urlPattern or the fixed host literal; any other host yields null.
     * When the key parameter is blank, it falls back to the "word" query parameter.
     */
    private String parseKeywordBaidu(String source) {
        String keyword = null;
        try {
            Uri uri = Uri.parse(source);
            String host = uri.getHost();
            if(mUri == null) {
                mUri = Uri.parse(urlPattern);
            }
            if(TextUtils.equals(host, mUri.getHost()) ||  TextUtils.equals(host, "www.baidu.com")) {
                keyword = uri.getQueryParameter(key);
                if(StringUtils.isBlank(keyword)) {
                    keyword = uri.getQueryParameter("word");
                }
            }
        } catch (Throwable e) {
            //ignore
        }

        return keyword;
    }

    /**
     * A keyword comes back only when source is on the same host as urlPattern; any exception gives
     * null.
     */
    private String parseKeywordNormal(String source) {
        String keyword = null;
        try {
            Uri uri = Uri.parse(source);
            String host = uri.getHost();
            if(mUri == null) {
                mUri = Uri.parse(urlPattern);
            }
            if(TextUtils.equals(host, mUri.getHost())) {
                keyword = uri.getQueryParameter(key);
            }
        } catch (Throwable e) {
            //ignore
        }

        return keyword;
    }

    /**
     * Returns null when no key can be derived, when source is blank, or when the extracted keyword
     * is blank.
     */
    public String parseKeyword(String source, String[] trimEndWords) {
        parseKey();

        String keyword = null;
        if(StringUtils.isBlank(key) || StringUtils.isBlank(source)) {
            return keyword;
        }

        if(isBaidu()) {
            keyword = parseKeywordBaidu(source);
        } else {
            keyword = parseKeywordNormal(source);
        }

        if(StringUtils.isBlank(keyword)) {
            keyword = null;
        } else {
            String trimEndWord = null;
            int trimEndWordLength = -1;
            if(trimEndWords != null && trimEndWords.length > 0) {

                // Picks the longest matching suffix; when two suffixes have the same length, the
                // first one listed wins.
                for(String s : trimEndWords) {
                    if(keyword.endsWith(s) && s.length() > trimEndWordLength) {
                        trimEndWord = s;
                        trimEndWordLength = trimEndWord.length();
                    }
                }

                if(trimEndWord != null) {
                    // For example, keyword "novel txt download" with words {"download", "txt
                    // download"} drops "txt download" and trims to "novel". A keyword equal to one
                    // of the words becomes an empty string, not null.
                    keyword = keyword.substring(0, keyword.length() - trimEndWord.length());
                    keyword = keyword.trim();
                }
            }
        }
        return keyword;
    }

    /**
     * True when source ends with any entry of endWords; false for a null or empty array.
     */
    private static final boolean endsWith(String source, String[] endWords) {
        if(endWords == null || endWords.length == 0) {
            return false;
        }

        for(String s : endWords) {
            if(source.endsWith(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as buildEx, with no extra query parameters.
     */
    public String build(String keyword, String[] endWords) {
        return buildEx(keyword, endWords);
    }

    /**
     * When urlPattern is blank, or lacks {keyword}, the result is domain with queries appended,
     * and the keyword is dropped.
     */
    public String buildEx(String keyword, String[] endWords, String... queries) {
        if(StringUtils.isBlank(urlPattern)) {
            return StringUtils.appendQueryForUrl(domain, queries);
        }

        String encodedKeyword = null;
        String buildKeyword = keyword;
        try {
            if(endWords != null && endWords.length > 0 && buildKeyword != null) {
                // A keyword that already ends in any end word is left unchanged, and if no
                // candidate fits the length limit, nothing is appended.
                if(!endsWith(buildKeyword, endWords)) {
                    for(int i = 0; i < endWords.length; i++) {
                        String temp = buildKeyword + " " + endWords[i];
                        // append the first end word that keeps the text within 76 characters
                        if(StringUtils.calcTextLength(temp) <= 76) {
                            buildKeyword = temp;
                            break;
                        }
                    }
                }
            }
            encodedKeyword = URLEncoder.encode(buildKeyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported as unsupported, the unencoded keyword is used instead.
            encodedKeyword = buildKeyword;
            ExceptionHandler.handle(e);
        }

        int index = urlPattern.indexOf("{keyword}");
        if(index < 0) {
            return StringUtils.appendQueryForUrl(domain, queries);
        }

        // Only the first occurrence of {keyword} is replaced, and the text around it is kept as it
        // is.
        String search = urlPattern.substring(0, index) + encodedKeyword + urlPattern.substring(index + "{keyword}".length());

        return StringUtils.appendQueryForUrl(search, queries);
    }

    /**
     * True only when status is exactly "1".
     */
    public boolean isValid() {
        return "1".equals(status);
    }
}
