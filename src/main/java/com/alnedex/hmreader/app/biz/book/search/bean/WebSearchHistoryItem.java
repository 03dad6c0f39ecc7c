/*
 * Wraps a stored web search history record and decides lazily, once, whether its keyword is a
 * link.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import android.support.annotation.Keep;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.WebSearchHistory;

@Keep
public class WebSearchHistoryItem {

    public static final int H_TYPE_LINK = 1;
    public static final int H_TYPE_KEYWORD = 2;

    public WebSearchHistory mSearchHistory;
    /**
     * Stays UNDEFINED until isLink first runs; after that the cached answer is kept even if
     * mSearchHistory changes.
     */
    public Boolean3 mIsLink = Boolean3.UNDEFINED;

    /**
     * Empty string when no record is attached.
     */
    public String getText() {
        return mSearchHistory == null ? "" : mSearchHistory.getKeyword();
    }

    public boolean isLink(){
        if (mIsLink == Boolean3.UNDEFINED){
            mIsLink = StringUtils.isUrl(getText()) ? Boolean3.TRUE : Boolean3.FALSE;
        }
        return mIsLink == Boolean3.TRUE;
    }
}
