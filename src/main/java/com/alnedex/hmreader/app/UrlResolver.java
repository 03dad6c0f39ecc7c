package com.alnedex.hmreader.app;

/**
 * Turns the relative urls that the server sends into absolute ones on its domain.
 */
public class UrlResolver {

    public static String toAbsoluteUrl(String domain, String url) {
        return UrlUtils.resolveUrl(domain, url);
    }

    /**
     * Links may carry an upper-case scheme ("HTTP://"), which is kept as it is.
     */
    public static String toAbsoluteLinkUrl(String domain, String url) {
        return UrlUtils.resolveUrlIgnoreCase(domain, url);
    }
}
