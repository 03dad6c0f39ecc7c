/*
 * Buy flow for one text chapter: the base chain fills a TextChargeState built from that chapter,
 * and onModelReady opens a panel from BuyPanelFactory for the chapter, passing its numeric index
 * and the caller's extras.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase3;

import android.os.Bundle;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.purchase.BuyPanelFactory;
import com.alnedex.hmreader.app.biz.book.reading.ui.purchase.BuyPanelLauncher;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.BookChargeState;
import com.alnedex.hmreader.app.biz.book.reading.ui.charge.TextChargeState;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;

public class TextChapterBuyFlow extends BuyFlowHelper {

    private final TextChapter chapter;

    private Bundle extras;

    public TextChapterBuyFlow(HMBaseActivity activity, Book book, TextChapter chapter, ChapterOrderCallback callback, Bundle bundle) {
        super(activity, book, callback);
        this.chapter = chapter;
        this.extras = bundle;
    }

    @Override
    protected BookChargeState createModel() {
        return new TextChargeState(chapter);
    }

    @Override
    protected void onModelReady(HMBaseActivity activity, BookChargeState model) {
        // 构建购买面板并展示
        BuyPanelLauncher panelBuilder = BuyPanelFactory.createLauncher(model);
        // A chapter index of "12" gives 12; when it cannot be parsed, the -1 default is used
        // instead.
        int chapterIndex = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
        if (chapterIndex < 0) {
            Logging.e("NovelBuyInfoCollectionHelper", "从mTextChapter中解析出来的chapterIndex < 0");
            // A negative index falls back to the chapter id, so the panel always receives some
            // chapter number.
            chapterIndex = chapter.getChapterId();
        }
        panelBuilder.launch(activity, book, chapter, chapterIndex, callback, extras);
    }
}
