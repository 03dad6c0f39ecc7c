/*
 * Picks a chapter loader by book type: novels get ChapterLoader with the book, local text gets
 * ChapterLoader2 without it, and any other type gets null, which callers must handle.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.loader;

import com.alnedex.hmreader.app.bean.BookType;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.BookViewController;

public class BookLoaderFactory {

    public static BookLoader2 create(IBook book, BookViewController viewCallback, CatalogLoadCallback listener) {
        // A null book throws instead of returning null, so null from this method only means an
        // unsupported type.
        if (book == null) {
            throw new IllegalArgumentException("book is null");
        }
        return book.getType() == BookType.BOOK_TYPE_NOVEL ? new ChapterLoader(book, viewCallback, listener) : book.getType() == BookType.BOOK_TYPE_LOCAL_TEXT ? new ChapterLoader2(viewCallback, listener) : null;
    }
}
