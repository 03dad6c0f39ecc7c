/*
 * Joins a base with a relative URL, unless the relative one is blank or already passes the
 * library's HTTP URL check.
 */
package com.alnedex.hmreader.app;

import com.iflytek.lab.util.StringUtils;

@SuppressWarnings("unused")
public class UrlUtils {

    public static String resolveUrl(String baseUrl, String relativeUrl) {
        if (StringUtils.isBlank(relativeUrl) || StringUtils.isHttpUrl(relativeUrl)) {
            return relativeUrl;
        }
        // Plain concatenation with no slash added: base "x/" and "y" give "x/y", but "x" and "y"
        // give "xy".
        return baseUrl + relativeUrl;
    }

    public static String resolveUrlIgnoreCase(String baseUrl, String relativeUrl) {
        if (StringUtils.isBlank(relativeUrl) || StringUtils.startsWith(relativeUrl.toLowerCase(), "http://", "https://")) {
            return relativeUrl;
        }
        return baseUrl + relativeUrl;
    }

}
