package com.alnedex.hmreader.app.biz.shelf;

import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.ModuleInitializer;
import com.alnedex.hmreader.app.biz.shelf.ui.BookShelfView;

import java.util.List;

import io.reactivex.c_2;

/**
 * Shelf operations; most of them return reactive c_2 streams, but addBook and isBookInShelf return
 * directly.
 */
public interface IBookShelfModule extends ModuleInitializer {

    BookShelfView getShelfView();

    /**
     * Each result is wrapped in a DTO.
     */
    c_2<DTO<List<IBook>>> loadBooks(int id);

    c_2<RxVoid> addLocalBook(Book book);

    IBook addBook(IBook book);

    void setEditMode(boolean editMode);

    @Deprecated
    boolean isBookInShelf(String bookId);

    c_2<RxVoid> removeLocalBook(Book book);

    c_2<DTO<IBook>> loadBookDetail(IBook book);

    @Deprecated
    c_2<RxVoid> removeBookById(String bookId);

    c_2<Book> updateBook(Book book);

    c_2<DTO<RxVoid>> syncBook(IBook book);

    c_2<IBook> findBookById(String bookId);

    c_2<RxVoid> deleteBook(IBook book);

    c_2<Boolean> checkBookExists(String bookId);

    c_2<RxVoid> pinBook(IBook book);

    @Deprecated
    c_2<DTO<Book>> loadBookInfo(String bookId);

    c_2<RxVoid> unpinBook(IBook book);

    c_2<IBook> markRead(IBook book);

    c_2<IBook> markUnread(IBook book);

}
