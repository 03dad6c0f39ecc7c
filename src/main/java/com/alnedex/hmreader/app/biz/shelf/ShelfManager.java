package com.alnedex.hmreader.app.biz.shelf;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookRepository;

/**
 * Synchronous access to the books on the shelf.
 */
public class ShelfManager {

    private static final ShelfManager instance = new ShelfManager();

    public static ShelfManager getInstance() {
        return instance;
    }

    /**
     * The shelf's stored copy of the book (hidden rows included), or null.
     */
    public Book getBook(String bookId) {
        return BookRepository.getInstance().getBook(bookId);
    }
}
