package com.alnedex.hmreader.common.store;

import com.iflytek.lab.util.PreferenceUtils;

/**
 * The source site chosen for each web novel, kept in the preferences; auto tells whether
 * the app settled on it after loading a catalog (auto) or the reader picked it.
 */
public class BookSiteStore {

    private static final String KEY_PREFIX = "book_site_";

    /**
     * A null bookId saves nothing; the site is kept under "book_site_" + bookId and replaces any
     * earlier choice.
     */
    public static void saveBookSite(String bookId, String siteId, boolean auto) {
        if (bookId == null) {
            return;
        }
        PreferenceUtils.getInstance().putString(KEY_PREFIX + bookId, siteId);
    }

    /**
     * Null when bookId is null or nothing was saved.
     */
    public static String getBookSite(String bookId) {
        return bookId == null ? null : PreferenceUtils.getInstance().getString(KEY_PREFIX + bookId, null);
    }
}
