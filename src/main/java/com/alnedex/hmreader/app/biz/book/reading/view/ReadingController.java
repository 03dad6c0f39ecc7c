/*
 * Operations a reading screen exposes on a book: opening it by object or by id, moving through
 * chapters, and starting, pausing or stopping reading. Only loadChapterContent returns a value, an
 * Observable of a DTO-wrapped chapter.
 */
package com.alnedex.hmreader.app.biz.book.reading.view;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;

public interface ReadingController {

    io.reactivex.Observable<DTO<IChapter>> loadChapterContent(IBook book, ICatalogItem catalogItem, IChapter chapter);

    void startReading(IBook book);

    void stopReading(IBook book);

    void readChapter(IBook book, ICatalog catalog, IChapter chapter, int currPosition);

    void pauseReading(IBook book);

    void openBook(Book book);

    void openBookById(String bookId);
}
