/*
 * Carries the data for buying a book: the book, a chapter with its index, a path and an extra
 * bundle, all as public fields. It can be made empty, or through the private constructor that
 * copies each builder field.
 */
package com.alnedex.hmreader.app.biz.user.pay.presenter.buystrategy;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

@Keep
public class BuyBookInfo {

    public IBook book;
    public TextChapter textChapter;
    public int chapterIndex;
    public String path;
    public Bundle bundle;

    public BuyBookInfo() {
    }

    private BuyBookInfo(BuyBookInfoBuilder builder) {
        book = builder.book;
        textChapter = builder.textChapter;
        chapterIndex = builder.chapterIndex;
        path = builder.path;
        bundle = builder.bundle;
    }


    public static final class BuyBookInfoBuilder {
        private IBook book;
        private TextChapter textChapter;
        private int chapterIndex;
        private String path;
        public Bundle bundle;

        public BuyBookInfoBuilder() {
        }
    }
}
