/*
 * Carries a chapter that needs purchasing back to the catalog callback, holding the book, chapter,
 * chapter info and both sets of buy parameters. Before the receiver uses this data,
 * isChapterAccessible checks that the book being read has not changed.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelChapterParams;
import com.alnedex.hmreader.app.biz.book.reading.bean.BuyNovelParams;

public class BuyChapterRequest implements CatalogChecker {
    public final IBook book;
    public final TextChapter chapter;
    public final TextChapterInfo info;
    public final BuyNovelParams params;
    public final BuyNovelChapterParams chapterParams;

    /**
     * Takes a concrete Book but stores it as IBook, which is what the identity check compares
     * against.
     */
    public BuyChapterRequest(Book book, TextChapterInfo info, TextChapter chapter, BuyNovelParams params, BuyNovelChapterParams chapterParams) {
        this.book = book;
        this.chapter = chapter;
        this.info = info;
        this.params = params;
        this.chapterParams = chapterParams;
    }

    @Override
    public boolean isChapterAccessible(IBook book, ICatalogItem itemRequested) {
        // Identity comparison: any other book instance, even an equal one, is logged and rejected,
        // so data for a book the reader has left is dropped.
        if (book != this.book) {
            Logging.e("chapterdbg", "书籍已变更，从服务端返回的章节数据不做处理");
            return false;
        }
        return true;
    }

    @Override
    public int getChapterCount() {
        // Fixed at one, whereas NormalChapterRequest reports zero.
        return 1;
    }
}
