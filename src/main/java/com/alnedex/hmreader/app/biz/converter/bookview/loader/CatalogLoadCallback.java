/*
 * Receives chapter-load outcomes: success with the parsed chapter, failure with an exception that
 * ChapterLoader2 may pass as null, or a charge check. data echoes the caller's request tag.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.ChapterBase;

public interface CatalogLoadCallback {
    void onLoadSucceeded(IBook book, ICatalogItem item, ChapterBase chapter, Object data);

    void onLoadFailed(IBook book, ICatalogItem item, IflyException exception, Object data);

    void onChargeChecked(IBook book, ICatalogItem item, CatalogChecker checker, Object data);
}
