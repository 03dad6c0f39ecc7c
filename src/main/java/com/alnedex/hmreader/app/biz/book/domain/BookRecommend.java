/*
 * Recommended-book record with getters only. The detail page uses its id to open the tapped book
 * and its name as the list row text.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

/**
 * 推荐书籍
 */
@Keep
public class BookRecommend {
    private String bookId;
    private String name;
    private String coverUrl;
    private String storageMedium;

    public String getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getStorageMedium() {
        return storageMedium;
    }
}
