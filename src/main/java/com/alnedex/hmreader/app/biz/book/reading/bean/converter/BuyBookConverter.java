/*
 * Static mappings from purchase parameters to two purchase-info builders. toBuyBookInfo builds
 * whole-book info and toBuyChapterInfo builds chapter-scope info. Both copy the book, chapter,
 * balance, VIP status and discount.
 */
package com.alnedex.hmreader.app.biz.book.reading.bean.converter;

import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelChapterParams;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelParams;
import com.alnedex.hmreader.app.biz.user.bean.BuyBookInfo;
import com.alnedex.hmreader.app.biz.user.bean.BuyChapterInfo;

public class BuyBookConverter {

    /**
     * 转化成图书信息
     */
    public static BuyBookInfo toBuyBookInfo(BuyNovelParams params) {
        // The start chapter id comes from mTextChapter, so a null chapter throws
        // NullPointerException. EPub charge info is always set to null on this path.
        return new BuyBookInfo().setBook(params.mBook)
                .setStartChapterId(params.mTextChapter.getChapterId())
                .setBalance(params.mUserBalance)
                .setVipStatus(params.mUserVipStatus)
                .setVipDiscount(params.mVipDiscount)
                .setTextChapter(params.mTextChapter)
                .setEPubChargeInfo(null)
                .setBookChargeInfo(params.mBookChargeInfo);
    }

    /**
     * 转化成章节信息
     */
    public static BuyChapterInfo toBuyChapterInfo(BuyNovelParams params, BuyNovelChapterParams chapterParams) {
        // Chapter-range purchase info; no snapshot or shelf flags are passed, the auto-buy flag is
        // for the page's switch.
        return new BuyChapterInfo().setBook(params.mBook)
                .setTextChapter(params.mTextChapter)
                .setBalance(params.mUserBalance)
                .setVipStatus(params.mUserVipStatus)
                .setVipDiscount(params.mVipDiscount)
                .setScopes(chapterParams.mChapterScopes)
                .setSelIndex(chapterParams.mSelIndex)
                .setAutoBuy(params.mIsAutoBuy);
    }

}
