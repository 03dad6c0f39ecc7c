/*
 * Serializable bag of public fields for one novel purchase. BuyBookConverter reads it to build
 * whole-book purchase info, or chapter purchase info when it is combined with
 * BuyNovelChapterParams.
 */
package com.alnedex.hmreader.app.biz.book.reading.bean;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.bean.UserBookInfoSnapshot;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;

import java.io.Serializable;

/**
 * 购买小说数据
 */
public class BuyNovelParams implements Serializable {
    public Book mBook;                          //图书对象
    /**
     * toBuyBookInfo takes the start chapter id from this chapter, so the field must be set before
     * conversion.
     */
    public TextChapter mTextChapter;            //阅读书籍,点击章节
    public BalanceInfo mUserBalance;            //用户余额
    public VipStatus mUserVipStatus;            //用户vip状态
    public DiscountInfo mVipDiscount;           //vip折扣
    public ChaptersChargeInfo mBookChargeInfo;  //章节价格信息
    public UserBookInfoSnapshot mSnapshot;      //图书更新快照
    public boolean mIsOnShelf;                  //书籍是否在书架
    public boolean mIsAutoBuy;                  //是否开通自动购买

}
