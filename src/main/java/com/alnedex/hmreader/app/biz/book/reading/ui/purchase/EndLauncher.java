/*
 * Final launcher that ends the purchase with no further step: it only calls onEnd on a non-null
 * callback and reports neither success nor failure.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;

/**
 * 已经结束
 */
public class EndLauncher implements BuyPanelLauncher {

    EndLauncher() {
    }

    @Override
    public void launch(HMBaseActivity activity, IBook book, IChapter chapter, int chapterIndex, ChapterOrderCallback callback, Bundle bundle) {
        if (callback != null) {
            callback.onEnd();
        }
    }
}
