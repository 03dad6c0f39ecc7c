package com.alnedex.hmreader.app.biz.config;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.store.BookSiteStore;

/**
 * The source site a web novel is read from: the one last settled on for the book, else the
 * book's own.
 */
public class SiteConfig {

    public static String getSiteId(Book book) {
        if (book == null) {
            return null;
        }
        String stored = BookSiteStore.getBookSite(book.getBookId());
        // A blank stored site falls back to the book's own site id.
        return StringUtils.isNotBlank(stored) ? stored : book.getSiteId();
    }

    public static void setSiteId(Book book, String siteId) {
        if (book == null) {
            return;
        }
        // The id is set on the book as well as in the store, though getSiteId prefers the store.
        book.setSiteId(siteId);
        BookSiteStore.saveBookSite(book.getBookId(), siteId, true);
    }
}
