/*
 * Serializable holder for a list of chapter scopes and a selected index;
 * BuyBookConverter.toBuyChapterInfo copies both into a BuyChapterInfo.
 */
package com.alnedex.hmreader.app.biz.book.reading.bean;

import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 购买小说章节数据
 */
public class BuyNovelChapterParams implements Serializable {
    public ArrayList<BookChapterScope> mChapterScopes;
    public int mSelIndex;

    public BuyNovelChapterParams(ArrayList<BookChapterScope> chapterScopes, int selIndex) {
        this.mChapterScopes = chapterScopes;
        this.mSelIndex = selIndex;
    }

}
