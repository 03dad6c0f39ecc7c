/*
 * Declares a chapter loader: a catalog is supplied through setCatalog, chapters are requested
 * through loadChapter, and release tears the loader down.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;

/**
 * 加载书本章节的接口
 */
public interface BookLoader2 {

    public void loadChapter(IBook book, ICatalogItem item, Object attachObj);

    public void release();

    public void setCatalog(ICatalog catalog);


}
