/*
 * Callback that a catalog view implements to hear that loading has begun, to receive the chapter
 * list with its total and a ChapterChecker, and to learn of completion or an error message.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.view;

import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemSelection;
import com.alnedex.hmreader.app.biz.book.reading.catalog.ChapterChecker;

import java.util.List;

public interface CatalogCallback {

    void onLoading();

    /**
     * 加载章节目录数据
     */
    void onChaptersLoaded(List<CatalogItemSelection> chapters, int chapterSum, ChapterChecker checker);

    /**
     * 完成
     */
    void onComplete();

    /**
     * 失败
     */
    void onError(String msg);

}
