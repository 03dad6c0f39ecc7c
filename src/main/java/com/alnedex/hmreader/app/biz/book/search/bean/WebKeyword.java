/*
 * Search input tagged as a url (type 1) or a plain keyword (type 2), built either from typed text
 * or from a history entry.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import com.iflytek.lab.util.StringUtils;

import java.io.Serializable;

public class WebKeyword implements Serializable {

    public String mContent;
    public int mKeyType;

    /**
     * Blank input gives null; otherwise StringUtils.isUrl decides the type.
     */
    public static WebKeyword parse(String content){
        if (StringUtils.isBlank(content)) return null;
        WebKeyword keyword = new WebKeyword();
        if (StringUtils.isUrl(content)){
            keyword.mKeyType = 1;
        }else {
            keyword.mKeyType = 2;
        }
        keyword.mContent = content;
        return keyword;
    }

    /**
     * Reuses the history item's cached link check; an item with no history record yields empty
     * content.
     */
    public static WebKeyword fromHistory(WebSearchHistoryItem historyItem) {
        WebKeyword keyword = new WebKeyword();
        keyword.mContent = historyItem.getText();
        keyword.mKeyType = historyItem.isLink()? 1 : 2;
        return keyword;
    }

    public boolean isUrl() {
        return mKeyType == 1;
    }

}
