/*
 * Contract for two per-chapter checks on a book: whether a catalog item is readable and whether it
 * needs purchase.
 */
package com.alnedex.hmreader.app.biz.book.reading.catalog;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;

public interface ChapterChecker {

    boolean canRead(IBook book, ICatalogItem catalogItem);

    boolean needsPurchase(IBook book, ICatalogItem catalogItem);
}
