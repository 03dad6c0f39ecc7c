/*
 * Compact catalog entry with short field names that converts into a TextChapterInfo.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

@Keep
public class SimpleCatalogItem {
    public Long ci;
    public String cn;
    public String url;
    public Integer words;

    /**
     * Null ci and words become 0, and name and url are copied as given. The cast keeps only the
     * low 32 bits of ci.
     */
    public TextChapterInfo toTextChapterInfo() {
        TextChapterInfo textChapterInfo = new TextChapterInfo();
        textChapterInfo.setChapterId((int)NumberUtils.ifNull(ci, 0L));
        textChapterInfo.setName(cn);
        textChapterInfo.setUrl(url);
        textChapterInfo.setWords(NumberUtils.ifNull(words, 0));
        return textChapterInfo;
    }

}
