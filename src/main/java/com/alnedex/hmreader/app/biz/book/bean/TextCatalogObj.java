/*
 * A text catalog for a URL, marked as cached or remote and stamped with mTime; isTimeout turns
 * true once more than 30 minutes (1,800,000 ms) have passed since mTime.
 */
package com.alnedex.hmreader.app.biz.book.bean;

import com.alnedex.hmreader.app.bean.TextCatalog;

public class TextCatalogObj {
    private static final long TIMEOUT_MS = 30 * 60 * 1000;

    public static final int DATA_TYPE_CACHE = 1;
    public static final int DATA_TYPE_REMOTE =2;

    public String mUrl;
    public TextCatalog mCatalog;
    public long mTime;
    public int mDataType;

    public boolean isTimeout() {
        return System.currentTimeMillis() - mTime > TIMEOUT_MS;
    }
}
