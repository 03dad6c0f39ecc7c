/*
 * Mutable holder pairing a book and chapter with a chapter index and a page start and end.
 */
package com.alnedex.hmreader.app.biz.book.bean;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;

public class BookInfo {

    public IBook book;

    public int chapterIndex;

    public int pageStart;

    public int pageEnd;

    public IChapter mChapter;


}
