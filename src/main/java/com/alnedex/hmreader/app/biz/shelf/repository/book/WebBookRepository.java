/*
 * Keeps web books in a local database table through a DAO taken from the shared DAO session, and
 * joins each one with its reading progress from BookProgressRepository. Adding, deleting, listing
 * and loadBookInfo run inside RxJava Observables on background schedulers and deliver a DTO on the
 * Android main thread. getBook, findBookById and isOnShelf query on the caller's thread. Every
 * lookup matches rows by bookId alone through findBook or the same bookId condition. Add, delete
 * and list catch their own errors, pass them to ExceptionHandler and still emit one DTO and
 * complete.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebBookDao;
import com.alnedex.hmreader.common.db.DaoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository for web novels on the shelf. A row in the table means the book is on the shelf; its
 * reading progress is kept by BookProgressRepository under the same bookId.
 */
public final class WebBookRepository {

    /**
     * Shared instance, created lazily by getInstance and created again while its DAO is still
     * null.
     */
    private static WebBookRepository instance;

    /**
     * Null when DaoManager had no session at construction. Every method checks it before use
     * except isOnShelf, whose catch turns the resulting exception into false.
     */
    private WebBookDao webBookDao;

    /**
     * Leaves webBookDao null if no session exists yet, which getInstance reads as "not yet built".
     */
    private WebBookRepository() {
        DaoSession session = DaoManager.getSession();
        if (null != session) {
            webBookDao = session.getWebBookDao();
        }
    }

    /**
     * Double-checked creation. An instance whose DAO is null is replaced on the next call, so a
     * repository made before the database session existed is retried rather than kept.
     */
    public static WebBookRepository getInstance() {
        if (instance == null || instance.webBookDao == null) {
            synchronized (WebBookRepository.class) {
                if (instance == null || instance.webBookDao == null) {
                    instance = new WebBookRepository();
                }
            }
        }
        return instance;
    }

    //------------------------------------- 添加 -------------------------------------------------//

    /**
     * 添加至书架；已在书架上的书不重复添加
     */
    public Observable<DTO<RxVoid>> addToShelf(final WebBook book) {
        // Wraps the single book in a list so it goes through the same duplicate check as addBooks.
        List<WebBook> books = new ArrayList<>(1);
        books.add(book);
        return addBooks(books);
    }

    /**
     * Inserts each non-null book whose bookId is not already stored. For a list holding A and a
     * second copy of A, only the first is inserted, because the second findBook sees the first
     * insert. The work runs on the single scheduler, as deleteWebBooks does, so adds and deletes
     * run one after another in subscription order.
     */
    private Observable<DTO<RxVoid>> addBooks(final List<WebBook> books) {
        return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<RxVoid>> emitter) throws Exception {
                try {
                    if (ListUtils.isNotEmpty(books) && null != webBookDao) {
                        for (WebBook book : books) {
                            if (book == null || null != findBook(book)) {
                                continue;
                            }
                            webBookDao.insert(book);
                        }
                    }
                } catch (Exception e) {
                    // An insert failure stops the loop. Books already inserted stay, and the same
                    // empty DTO is emitted as on success.
                    ExceptionHandler.handle(e);
                }
                RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------- 删除 -------------------------------------------------//

    public Observable<DTO<RxVoid>> deleteWebBooks(final List<WebBook> books) {
        // Deletes the stored row that matches each book's bookId, not the passed object itself.
        // Books not on the shelf are skipped. Progress kept by BookProgressRepository is not
        // touched here.
        return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<RxVoid>> emitter) throws Exception {
                try {
                    if (ListUtils.isNotEmpty(books) && null != webBookDao) {
                        for (WebBook book : books) {
                            // findBook returns null for a null entry, so null books in the list
                            // are skipped.
                            WebBook local = findBook(book);
                            if (local != null) {
                                webBookDao.delete(local);
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------- 进度 -------------------------------------------------//

    /**
     * 取消置顶：保存书籍当前的阅读进度
     */
    public Observable<DTO<RxVoid>> unpinBook(WebBook book) {
        // Delegates to BookProgressRepository.saveProgress. The book must be non-null, and its
        // progress must be a BookProgress or null, or the cast throws ClassCastException.
        return BookProgressRepository.getInstance().saveProgress((BookProgress) book.getProgress());
    }

    //------------------------------------- 查询 -------------------------------------------------//

    /**
     * 书架上的所有网络书，带阅读进度；查询失败时为空列表
     */
    public Observable<DTO<List<WebBook>>> listBooks() {
        return Observable.create(new ObservableOnSubscribe<DTO<List<WebBook>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<WebBook>>> emitter) throws Exception {
                List<WebBook> books = null;
                try {
                    if (null != webBookDao) {
                        // Rows come sorted by descending Id.
                        books = webBookDao.queryBuilder().orderDesc(WebBookDao.Properties.Id).list();
                        for (WebBook book : books) {
                            // Progress is looked up one book at a time. If a lookup throws, books
                            // already holds the queried list, so that list is still emitted, with
                            // progress set only on the books before the failure.
                            book.setProgress(BookProgressRepository.getInstance().getWebProgress(book));
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                // books is null when the DAO is missing or the query itself failed. Replacing it
                // with an empty list means subscribers never receive null data.
                if (books == null) {
                    books = new ArrayList<>();
                }
                RxUtils.onNextAndComplete(emitter, new DTO<List<WebBook>>().setData(books));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the shelf copy with its progress, or a business-error DTO when the bookId is not
     * stored. Exceptions thrown inside getBook are not caught here.
     */
    public Observable<DTO<WebBook>> loadBookInfo(final WebBook book) {
        return Observable.create(new ObservableOnSubscribe<DTO<WebBook>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<WebBook>> emitter) throws Exception {
                WebBook local = getBook(book);
                if (local == null) {
                    RxUtils.onNextAndComplete(emitter, new DTO<WebBook>().setBusiError("-9999", "书架上不存在该书"));
                } else {
                    RxUtils.onNextAndComplete(emitter, new DTO<WebBook>().setData(local));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 书架上的同一本书（带阅读进度），不在书架上时为null
     */
    public WebBook getBook(WebBook book) {
        WebBook local = findBook(book);
        if (local != null) {
            local.setProgress(BookProgressRepository.getInstance().getWebProgress(local));
        }
        return local;
    }

    /**
     * Counts rows with this bookId. Any exception, including the one from a null DAO, gives false.
     */
    public boolean isOnShelf(String bookId) {
        try {
            return webBookDao.queryBuilder().where(WebBookDao.Properties.BookId.eq(bookId)).count() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a probe WebBook that holds only the bookId, which is all findBook matches on.
     */
    public WebBook findBookById(String bookId) {
        WebBook book = new WebBook();
        book.setBookId(bookId);
        return getBook(book);
    }

    /**
     * Returns the first row with the same bookId, or null for a null book, a missing DAO, no match
     * or a query error.
     */
    private WebBook findBook(WebBook book) {
        if (book == null || null == webBookDao) {
            return null;
        }
        try {
            return ListUtils.getItem(webBookDao.queryBuilder()
                    .where(WebBookDao.Properties.BookId.eq(book.getBookId())).list(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
