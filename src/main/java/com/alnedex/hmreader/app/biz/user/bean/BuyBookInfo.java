/*
 * Gathers what a whole-book purchase works from into one serializable object: the book, the
 * current text chapter, a start chapter id, the balance, the VIP status and discount, and the
 * chapter or EPUB charge info. Each setter stores its argument and returns this, so a caller can
 * fill the object in one chained expression. Any field that is never set stays null, or 0 for the
 * start chapter id.
 */
package com.alnedex.hmreader.app.biz.user.bean;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;

import java.io.Serializable;

public class BuyBookInfo implements Serializable {
    
    public Book mBook;
    public TextChapter mTextChapter;
    /**
     * Stays 0 unless setStartChapterId is called.
     */
    public int mStartChapterId;
    public BalanceInfo mBalance;
    public VipStatus mVipStatus;
    public DiscountInfo mVipDiscount;
    public ChaptersChargeInfo mBookChargeInfo;
    public EpubChargeInfo mEPubChargeInfo;

    /**
     * Like every setter in this class, it overwrites the field with no null check and returns the
     * same instance.
     */
    public BuyBookInfo setBook(Book book) {
        mBook = book;
        return this;
    }

    public BuyBookInfo setStartChapterId(int startChapterId) {
        mStartChapterId = startChapterId;
        return this;
    }

    public BuyBookInfo setBalance(BalanceInfo balance) {
        mBalance = balance;
        return this;
    }

    public BuyBookInfo setVipStatus(VipStatus vipStatus) {
        mVipStatus = vipStatus;
        return this;
    }

    public BuyBookInfo setVipDiscount(DiscountInfo vipDiscount) {
        mVipDiscount = vipDiscount;
        return this;
    }

    public BuyBookInfo setBookChargeInfo(ChaptersChargeInfo bookChargeInfo) {
        mBookChargeInfo = bookChargeInfo;
        return this;
    }

    public BuyBookInfo setEPubChargeInfo(EpubChargeInfo EPubChargeInfo) {
        mEPubChargeInfo = EPubChargeInfo;
        return this;
    }

    public BuyBookInfo setTextChapter(TextChapter textChapter) {
        mTextChapter = textChapter;
        return this;
    }
}
