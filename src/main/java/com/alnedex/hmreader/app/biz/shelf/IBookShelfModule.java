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
 * Shelf operations; most of them return reactive Observable streams, but findBook(IBook) and
 * isBookInShelf return directly.
 */
public interface IBookShelfModule extends ModuleInitializer {

    BookShelfView getShelfView();

    /**
     * Each result is wrapped in a DTO.
     */
    Observable<DTO<List<IBook>>> loadBooks(int id);

    default Observable<DTO<List<IBook>>> queryBooks(int id) {
        return loadBooks(id);
    }

    Observable<DTO<RxVoid>> addLocalBook(LocalBook book);

    /**
     * The shelf's copy of the book, or null when it is not on the shelf.
     */
    IBook findBook(IBook book);

    /**
     * After a login: uploads the shelf, then fetches the cloud books; with false the pending
     * changes of the previous account are uploaded first.
     */
    void upload(boolean upload);

    @Deprecated
    boolean isBookInShelf(String bookId);

    Observable<RxVoid> removeLocalBook(Book book);

    Observable<DTO<IBook>> loadBookDetail(IBook book);

    default Observable<DTO<IBook>> queryBook(IBook book) {
        return loadBookDetail(book);
    }

    @Deprecated
    Observable<RxVoid> removeBookById(String bookId);

    /**
     * Writes the book's state: an online book's stored row, or the progress of a local or web
     * book.
     */
    Observable<RxVoid> updateBook(IBook book);

    default Observable<RxVoid> updateShelfBook(Book book) {
        return updateBook(book);
    }

    Observable<DTO<RxVoid>> syncBook(IBook book);

    default Observable<DTO<RxVoid>> addBook(IBook book) {
        return syncBook(book);
    }

    default Observable<DTO<RxVoid>> saveBook(IBook book) {
        return syncBook(book);
    }

    default Observable<DTO<RxVoid>> addBookToShelf(IBook book) {
        return syncBook(book);
    }

    /**
     * Shows the stored copy of the book on the shelf; false when the book was never stored.
     */
    Observable<Boolean> addToShelf(String bookId);

    Observable<IBook> findBookById(String bookId);

    default Observable<IBook> findBook(String bookId) {
        return findBookById(bookId);
    }

    default Observable<IBook> loadBook(String bookId) {
        return findBookById(bookId);
    }

    default Observable<IBook> queryBook(String bookId) {
        return findBookById(bookId);
    }

    default Observable<IBook> getShelfBook(String bookId) {
        return findBookById(bookId);
    }

    Observable<RxVoid> deleteBook(IBook book);

    Observable<Boolean> checkBookExists(String bookId);

    default Observable<Boolean> isInShelf(String bookId) {
        return checkBookExists(bookId);
    }

    default Observable<Boolean> checkInShelf(String bookId) {
        return checkBookExists(bookId);
    }

    default Observable<Boolean> isOnShelf(String bookId) {
        return checkBookExists(bookId);
    }

    default Observable<Boolean> isBookOnShelf(String bookId) {
        return checkBookExists(bookId);
    }

    default Observable<Boolean> queryVisibility(String bookId) {
        return checkBookExists(bookId);
    }

    Observable<RxVoid> pinBook(IBook book);

    @Deprecated
    Observable<DTO<Book>> loadBookInfo(String bookId);

    Observable<RxVoid> unpinBook(IBook book);

    Observable<IBook> syncProgress(IBook book);

    default Observable<IBook> refreshBook(IBook book) {
        return syncProgress(book);
    }

    Observable<IBook> markUnread(IBook book);

}
