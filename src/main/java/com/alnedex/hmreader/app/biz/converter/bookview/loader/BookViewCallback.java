/*
 * Receives chapter changes, selections, refresh and double-tap events, and charge-required
 * requests from a reader model set through BookReadModel.setViewCallback.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;

public interface BookViewCallback {

    void onChapterChanged(ICatalogItem preItem, int preItemIndex, ICatalogItem curItem, int curItemIndex, boolean userAction);

    void onChapterSelected(ICatalogItem preItem, ICatalogItem selectedItem);

    void onRefresh();

    void onContentDoubleTap();

    /**
     * Passes the requesting model and a ChapterOrderCallback for reporting the order outcome.
     */
    void onChargeRequired(BookReadModel readModel, IChapter chapter, EpubChargeInfo epubChargeInfo, int streamRightDay, ChapterOrderCallback callback);
}
