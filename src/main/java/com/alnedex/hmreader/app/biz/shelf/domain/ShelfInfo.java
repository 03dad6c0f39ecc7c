/*
 * Wraps one bookshelf entry, which is either a book of some kind or an OppContent item. Each
 * constructor sets a showType code and copies the entry's last read time. compareTo uses that
 * time, so sorting a list of these puts the most recently read entries first.
 */
package com.alnedex.hmreader.app.biz.shelf.domain;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import java.io.File;

/**
 * 书架书籍实体类
 */
@Keep
public class ShelfInfo implements Comparable<ShelfInfo> {

    public static final int TYPE_OPP = 0;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_PLUS = 2;
    public static final int TYPE_LOCAL_BOOK = 3;
    public static final int TYPE_WEB_BOOK = 4;

    public File mLocakBookImageFile;
    public long lastReadTime;
    public IBook book;
    /**
     * Starts at TYPE_BOOK (1), which the no-arg constructor keeps.
     */
    public int showType = 1;
    public OppContent oppContent;

    public ShelfInfo() {
    }

    /**
     * Each typed book constructor reads the last read time from its argument's progress, so the
     * argument and its progress must both be non-null.
     */
    public ShelfInfo(Book book) {
        this.book = book;
        showType = TYPE_BOOK;
        lastReadTime = book.getProgress().getLastReadTime();
    }

    public ShelfInfo(LocalBook book) {
        this.book = book;
        showType = TYPE_LOCAL_BOOK;
        this.lastReadTime = book.progress.getLastReadTime();
    }

    public ShelfInfo(WebBook webBook) {
        this.book = webBook;
        showType = TYPE_WEB_BOOK;
        this.lastReadTime = webBook.progress.getLastReadTime();
    }

    /**
     * OppContent carries lastReadTime directly, and book stays null for this kind of entry.
     */
    public ShelfInfo(OppContent oppContent) {
        this.oppContent = oppContent;
        showType = TYPE_OPP;
        this.lastReadTime = oppContent.lastReadTime;
    }


    @Override
    public String toString() {
        return "ShelfInfo{" +
                "lastReadTime=" + lastReadTime +
                ", book=" + book +
                ", showType=" + showType +
                ", oppContent=" + oppContent +
                '}';
    }

    @Override
    public int compareTo(@NonNull ShelfInfo another) {
        if (another.lastReadTime - this.lastReadTime < 0) {
            return -1;
        } else if (another.lastReadTime - this.lastReadTime > 0) {
            return 1;
        }
        return 0;
    }
}
