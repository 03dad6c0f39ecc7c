package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BookDetailInfo {
    private Book book;
    private CopyRightInfo copyRightInfo;// 版权对象
    public List<BookTag> tagList;   // 标签

    public CopyRightInfo getCopyRightInfo() {
        return copyRightInfo;
    }

    public void setCopyRightInfo(CopyRightInfo copyRightInfo) {
        this.copyRightInfo = copyRightInfo;
    }

    /**
     * Drops null tags and tags with blank names. tagList stays null until the first accepted tag
     * creates it.
     */
    public void addTag(BookTag tag) {
        if (tag == null || StringUtils.isBlank(tag.name)) {
            return;
        }
        if (tagList == null) {
            tagList = new ArrayList<>();
        }
        tagList.add(tag);
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }
}
