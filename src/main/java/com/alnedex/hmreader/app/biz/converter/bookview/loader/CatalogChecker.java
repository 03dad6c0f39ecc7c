/*
 * Handed to CatalogLoadCallback.onChargeChecked to answer per catalog item and report the chapter
 * count.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;

/**
 * 验证章节是否可读。
 */
public interface CatalogChecker {
    boolean isChapterAccessible(IBook book, ICatalogItem item);
    int getChapterCount();
}
