/*
 * Common contract for purchase steps: each implementation acts on the activity, book and chapter
 * and reports progress through the given ChapterOrderCallback.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.purchase;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;

public interface BuyPanelLauncher {

    void launch(HMBaseActivity activity, IBook book, IChapter chapter, int chapterIndex,
                ChapterOrderCallback callback, Bundle bundle);

}
