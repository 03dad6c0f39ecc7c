/*
 * Describes one purchase or download range of a book's chapters: its status code, its chapter
 * count, a discount, a need-to-buy flag and optional price info. newInstance and copy make shallow
 * copies, with or without the price info. mergePriceInfo then carries price info from one list of
 * scopes onto another by matching chapter counts.
 */
package com.alnedex.hmreader.app.biz.user.bean;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BookChapterScope implements Serializable {

    /**
     * The B values (11, 12) and the D values (1, 2) are codes for mStatus; the constructor accepts
     * any int and does not check it against them.
     */
    public static final int STATUS_B_CURRENT_CHAPTER = 11;
    public static final int STATUS_B_CHAPTERS_NORMAL = 12;
    public static final int STATUS_D_CAHPTERS_FOR_ALL_FREE = 1;
    public static final int STATUS_D_CHAPTERS_NORMAL = 2;
    /**
     * 标识当前状态
     */
    public final int mStatus;
    /**
     * 范围的章节数,例如下载范围为:前5章只要购买一次，那么该范围值取5
     */
    public final int mChapterCount;
    /**
     * 单本折扣
     */
    public BigDecimal mDiscount;
    /**
     * 是否需要购买
     * 有时候，算出来根本不需要购买时，就可以通过该字段来标识
     */
    public final boolean mNeedBuy;
    public boolean mIsDownloaded;
    public ChaptersChargeInfo mPriceInfo;

    public BookChapterScope(int status, int chapterCount, BigDecimal discount, boolean needBuy) {
        mStatus = status;
        mChapterCount = chapterCount;
        mDiscount = discount;
        mNeedBuy = needBuy;
    }

    /**
     * Besides the constructor fields, only mIsDownloaded is copied, and mPriceInfo only when
     * asked; the copy points at the same BigDecimal and ChaptersChargeInfo objects as the source,
     * so changes to that charge info show in both.
     */
    public BookChapterScope newInstance(boolean containsPriceInfo) {
        BookChapterScope copy = new BookChapterScope(mStatus, mChapterCount, mDiscount, mNeedBuy);
        copy.mIsDownloaded = mIsDownloaded;
        if (containsPriceInfo) {
            copy.mPriceInfo = mPriceInfo;
        }
        return copy;
    }

    /**
     * When ListUtils reports the list empty, a new empty ArrayList is returned, so callers always
     * get a separate list.
     */
    public static List<BookChapterScope> copy(List<BookChapterScope> scopes, boolean containsPriceInfo) {
        List<BookChapterScope> copies;
        if (ListUtils.isEmpty(scopes)) {
            copies = new ArrayList<>();
        } else {
            copies = new ArrayList<>(scopes.size());
            for (BookChapterScope scope : scopes) {
                copies.add(scope.newInstance(containsPriceInfo));
            }
        }
        return copies;
    }

    /**
     * For each scope in other, only the first target with the same mChapterCount takes its price
     * info: target counts [1, 5, 5] with an other count of 5 update only the first 5. A later
     * match in other overwrites an earlier one, and targets with no match keep their old info.
     */
    public static void mergePriceInfo(List<BookChapterScope> target, List<BookChapterScope> other) {
        for (BookChapterScope o : other) {
            for (BookChapterScope t : target) {
                if (t.mChapterCount == o.mChapterCount) {
                    t.mPriceInfo = o.mPriceInfo;
                    break;
                }
            }
        }
    }
}
