/*
 * Carries the state a chapter purchase works from: the book, the text chapter, the balance, the
 * VIP status and discount, the chapter scopes on offer, the chosen scope and the auto-buy flag. It
 * is filled through chained setters that each return this.
 */
package com.alnedex.hmreader.app.biz.user.bean;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;

import java.io.Serializable;
import java.util.List;

public class BuyChapterInfo implements Serializable {
    
    public Book mBook;
    public TextChapter mTextChapter;
    public BalanceInfo mBalance;
    public VipStatus mVipStatus;
    public DiscountInfo mVipDiscount;
    /**
     * The list is stored by reference and not copied, so later changes to it or to its scopes show
     * here.
     */
    public List<BookChapterScope> mScopes;
    /**
     * Position of the chosen entry in mScopes. Callers must keep it inside the list's bounds; it
     * defaults to 0.
     */
    public int mSelIndex;
    /**
     * The book's saved auto-buy setting, shown by the buy page's switch.
     */
    public boolean mIsAutoBuy;
    

    public BuyChapterInfo setBook(Book book) {
        mBook = book;
        return this;
    }
    
    public BuyChapterInfo setTextChapter(TextChapter textChapter) {
        mTextChapter = textChapter;
        return this;
    }

    public BuyChapterInfo setBalance(BalanceInfo balance) {
        mBalance = balance;
        return this;
    }

    public BuyChapterInfo setVipStatus(VipStatus vipStatus) {
        mVipStatus = vipStatus;
        return this;
    }

    public BuyChapterInfo setVipDiscount(DiscountInfo vipDiscount) {
        mVipDiscount = vipDiscount;
        return this;
    }

    public BuyChapterInfo setScopes(List<BookChapterScope> scopes) {
        mScopes = scopes;
        return this;
    }

    public BuyChapterInfo setSelIndex(int selIndex) {
        mSelIndex = selIndex;
        return this;
    }

    public BuyChapterInfo setAutoBuy(boolean autoBuy) {
        mIsAutoBuy = autoBuy;
        return this;
    }
}
