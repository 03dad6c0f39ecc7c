package com.alnedex.hmreader.app.biz.shelf;

import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.ModuleInitializer;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfView;

import java.util.List;

import io.reactivex.Observable;

/**
 * Shelf operations; most of them return reactive Observable streams, but addBook and
 * isBookInShelf return directly.
 */
public interface IBookShelfModule extends ModuleInitializer {

    BookShelfView getShelfView();

    /**
     * Each result is wrapped in a DTO.
     */
    Observable<DTO<List<IBook>>> loadBooks(int id);

    Observable<DTO<RxVoid>> addLocalBook(LocalBook book);

    IBook addBook(IBook book);

    void setEditMode(boolean editMode);

    @Deprecated
    boolean isBookInShelf(String bookId);

    Observable<RxVoid> removeLocalBook(Book book);

    Observable<DTO<IBook>> loadBookDetail(IBook book);

    @Deprecated
    Observable<RxVoid> removeBookById(String bookId);

    /**
     * Writes the book's state: an online book's stored row, or the progress of a local or web
     * book.
     */
    Observable<RxVoid> updateBook(IBook book);

    Observable<DTO<RxVoid>> syncBook(IBook book);

    /**
     * Shows the stored copy of the book on the shelf; false when the book was never stored.
     */
    Observable<Boolean> addToShelf(String bookId);

    Observable<IBook> findBookById(String bookId);

    Observable<RxVoid> deleteBook(IBook book);

    Observable<Boolean> checkBookExists(String bookId);

    Observable<RxVoid> pinBook(IBook book);

    @Deprecated
    Observable<DTO<Book>> loadBookInfo(String bookId);

    Observable<RxVoid> unpinBook(IBook book);

    Observable<IBook> syncProgress(IBook book);

    Observable<IBook> markUnread(IBook book);

}
