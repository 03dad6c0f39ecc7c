/*
 * Manages the bookshelf table through greenDAO's BookDao: adding books, saving detail info,
 * deleting, recording reading progress and listing the shelf. Rows carry a visibility flag;
 * visible rows count as on the shelf, hidden rows are kept for books that were read or saved
 * without being added, and syncReadProgress deletes hidden rows of other books. Every lookup goes
 * through findBook or findBooks, which only match rows whose siteId is empty or null. Most methods
 * return Observables subscribed on RxJava's single scheduler, which runs their work one at a time
 * on one thread, and observed on the Android main thread; isOnShelf and getBook are synchronous,
 * and database failures are handed to ExceptionHandler while the stream still completes normally.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableEmitter;
import android.text.TextUtils;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDao;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.common.db.DaoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public final class BookRepository {
    //------------------------------------- 单例 -------------------------------------------------//

    private static BookRepository instance;

    /**
     * bookDao stays null when no session exists; the null checks in the methods below rely on
     * that.
     */
    private BookRepository() {
        DaoSession session = DaoManager.getSession();
        if (null != session) {
            bookDao = session.getBookDao();
        }
    }

    /**
     * Double-checked creation that also replaces an instance whose DAO is null, so a repository
     * built before DaoManager had a session is rebuilt once one exists.
     */
    public static BookRepository getInstance() {
        if (instance == null || instance.bookDao == null) {
            synchronized (BookRepository.class) {
                if (instance == null || instance.bookDao == null) {
                    instance = new BookRepository();
                }
            }
        }
        return instance;
    }

    //------------------------------------- 数据 -------------------------------------------------//

    private BookDao bookDao;

    //------------------------------------- 添加 -------------------------------------------------//

    /**
     * 添加至书架
     */
    public Observable<DTO<RxVoid>> addToShelf(final Book book) {
        // Adding always ends with a visible row: a new book is inserted visible, while an existing
        // row, possibly hidden, is made visible, receives the incoming detail info through
        // Book.copyDetailInfo and is written back under its own key.
        if (null != book && null != bookDao) {
            return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<RxVoid>> emitter) throws Exception {
                    try {
                        Book local = findBook(book.getBookId(), false);
                        if (null == local) {
                            book.setVisibility(true);
                            bookDao.insert(book);
                        } else {
                            local.setVisibility(true);
                            Book.copyDetailInfo(book, local);
                            bookDao.update(local);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return RxUtils.createNull(new DTO<RxVoid>())
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Saves detail info without putting the book on the shelf: a new book is inserted hidden, and
     * an existing row keeps its visibility and only receives the detail fields.
     */
    public Observable<RxVoid> insertOrUpdateBook(final Book book) {
        if (null != book && null != bookDao) {
            return Observable.create(new ObservableOnSubscribe<RxVoid>() {
                @Override
                public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                    try {
                        Book local = findBook(book.getBookId(), false);
                        if (null == local) {
                            book.setVisibility(false);
                            bookDao.insert(book);
                        } else {
                            Book.copyDetailInfo(book, local);
                            bookDao.update(local);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return RxUtils.createNull(RxVoid.getInstance())
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------- 删除 -------------------------------------------------//

    /**
     * 删除单本
     */
    public Observable<RxVoid> deleteBook(final String bookId) {
        // A blank id or missing DAO skips the database, and an id with no stored row is a no-op;
        // every path still emits RxVoid.
        if (!StringUtils.isBlank(bookId) && null != bookDao) {
            return Observable.create(new ObservableOnSubscribe<RxVoid>() {
                @Override
                public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                    try {
                        Book book = findBook(bookId, false);
                        if (null != book) {
                            bookDao.delete(book);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return RxUtils.createNull(RxVoid.getInstance())
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除列表中的书
     */
    public Observable<List<Book>> deleteBooks(List<Book> books) {
        return deleteBooksIncludingHidden(books, false);
    }

    /**
     * With deleteHidden false, hidden books in the list are skipped. The stored rows, not the
     * given objects, are deleted, so the DAO gets keys it knows. The emitted list holds the rows
     * collected for deletion; if a lookup or deleteInTx throws, it still holds whatever was
     * collected before the failure.
     */
    public Observable<List<Book>> deleteBooksIncludingHidden(final List<Book> books, final boolean deleteHidden) {
        if (!ListUtils.isEmpty(books) && null != bookDao) {
            return Observable.create(new ObservableOnSubscribe<List<Book>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Book>> emitter) throws Exception {
                    List<Book> local = new ArrayList<>(books.size());
                    try {
                        for (Book book : books) {
                            if (null != book && (deleteHidden || book.isVisibility())) {
                                String bookId = book.getBookId();
                                // findBook may return null for a book that has no stored row; such
                                // books are skipped.
                                Book stored = findBook(bookId, false);
                                if (null != stored) {
                                    local.add(stored);
                                }
                            }
                        }
                        // All collected rows are removed in one transaction.
                        bookDao.deleteInTx(local);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    RxUtils.onNextAndComplete(emitter, local);
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return RxUtils.createNull((List<Book>) new ArrayList<Book>())
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------- 书籍信息修改 -----------------------------------------//

    public Observable<RxVoid> recordReading(Book book) {
        // Passes overwrite true and increment false to syncReadProgress, as recordReadProgress
        // does; Book.copyProgress gives those flags their meaning.
        return syncReadProgress(book, true, false);
    }

    /**
     * 记录阅读进度
     */
    public Observable<RxVoid> recordReadProgress(Book book) {
        return syncReadProgress(book, true, false);
    }

    /**
     * Stamps the server time on the in-memory book and the stored row, then copies progress from
     * the book into the stored row, or inserts the book hidden when it has no row. Hidden rows of
     * other books are then deleted. Example: hidden rows for books A and B while B is being read
     * leave B's row and delete A's.
     */
    private Observable<RxVoid> syncReadProgress(final Book book,
                                         final boolean overwrite,
                                         final boolean increment) {
        if (null != book && null != bookDao) {
            return Observable.create(new ObservableOnSubscribe<RxVoid>() {
                @Override
                public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                    try {
                        // 从服务器获取的时间
                        long now = DateTimeUtil.getServerTime();
                        // 更新最后一次打开时间
                        book.setLastReadTime(now);
                        // 查询本地书籍信息
                        Book local = findBook(book.getBookId(), false);
                        // 同步书籍阅读进度
                        if (null != local) {
                            // 更新书库显示时间
                            local.setLastReadTime(now);
                            // Here the in-memory book is the source and the stored row the target;
                            // copyProgressFromDb passes them the other way round.
                            Book.copyProgress(book, local, overwrite, increment, true);
                            bookDao.update(local);
                        } else {
                            // 隐藏本书
                            book.setVisibility(false);
                            // 插入到数据库
                            bookDao.insert(book);
                        }
                        // 清理隐藏书
                        List<Book> invisibles = findBooks(BookDao.Properties.Visibility.eq(false));
                        // With no hidden rows the stream completes here, and the return keeps it
                        // from reaching the second onNextAndComplete below.
                        if (ListUtils.isEmpty(invisibles)) {
                            RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                            return;
                        }
                        // Only the current book's hidden row is kept; the break right after remove
                        // ends the for-each loop before its iterator advances again, which would
                        // otherwise throw ConcurrentModificationException.
                        for (Book invisible : invisibles) {
                            if (TextUtils.equals(invisible.bookId, book.bookId)) {
                                invisibles.remove(invisible);
                                break;
                            }
                        }
                        if (ListUtils.isNotEmpty(invisibles))
                            bookDao.deleteInTx(invisibles);
                    } catch (Exception exp) {
                        ExceptionHandler.handle(exp);
                    }
                    RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return RxUtils.createNull(RxVoid.getInstance())
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only touches an existing row; unlike insertOrUpdateBook, an unknown book id is ignored.
     */
    public Observable<RxVoid> updateBookDetail(final Book book) {
        if (null != book && null != bookDao) {
            return Observable.create(new ObservableOnSubscribe<RxVoid>() {
                @Override
                public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                    try {
                        Book local = findBook(book.getBookId(), false);
                        if (null != local) {
                            Book.copyDetailInfo(book, local);
                            bookDao.update(local);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return RxUtils.createNull(RxVoid.getInstance())
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Writes the given object directly by its database key without a lookup; a null id returns the
     * fallback, and an id of 0 emits without writing.
     */
    public Observable<RxVoid> updateBook(final Book book) {
        if (null != book && book.id != null) {
            return Observable.create(new ObservableOnSubscribe<RxVoid>() {
                @Override
                public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                    try {
                        if (book.id != 0)
                            bookDao.update(book);
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                }
            }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return RxUtils.createNull(RxVoid.getInstance())
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls findBook with throwException true so a query failure can be told apart from a missing
     * book: a failure emits DTO(4) carrying the exception, a missing row emits business error
     * -9999, and both arrive through onNext rather than onError. The lookup ignores visibility, so
     * hidden rows are returned too.
     */
    public Observable<DTO<Book>> loadBookInfo(final String bookId) {
        return Observable.create(new ObservableOnSubscribe<DTO<Book>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<Book>> emitter) throws Exception {
                Book book;
                try {
                    book = findBook(bookId, true);
                } catch (Exception e) {
                    DTO<Book> dto = new DTO<>(4);
                    dto.setExp(e);
                    dto.setData(null).setBusiError("-9999", "查询书籍信息出错");
                    RxUtils.onNextAndComplete(emitter, dto);
                    return;
                }
                if (book == null) {
                    RxUtils.onNextAndComplete(emitter, new DTO<Book>().setBusiError("-9999", "书架上不存在该书"));
                } else {
                    RxUtils.onNextAndComplete(emitter, new DTO<Book>().setData(book));
                }
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronous on the caller's thread. Counts rows with this id that are visible and have an
     * empty or null siteId; any failure, including a null DAO, is logged and reported as not on
     * the shelf.
     */
    public boolean isOnShelf(String bookId) {
        try {
            QueryBuilder<Book> queryBuilder = bookDao.queryBuilder();
            long book = queryBuilder.where(BookDao.Properties.BookId.eq(bookId),
                    BookDao.Properties.Visibility.eq(true))
                    .whereOr(BookDao.Properties.SiteId.eq(""), BookDao.Properties.SiteId.isNull())
                    .count();
            return book > 0;
        } catch (Exception e) {
            Logging.e("ShelfRepo", e.getMessage());
        }
        return false;
    }

    /**
     * includeTemp adds hidden rows to the result, ordered with the most recently read first. The
     * null-DAO fallback below has no schedulers applied.
     */
    public Observable<DTO<List<Book>>> listShelfBooks(final boolean includeTemp) {
        if (null == bookDao) {
            DTO<List<Book>> dto = new DTO<>();
            dto.data = new ArrayList<>();
            return RxUtils.createNull(dto);
        }
        return Observable.create(new ObservableOnSubscribe<DTO<List<Book>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<Book>>> emitter) throws Exception {
                List<Book> books = null;
                try {
                    QueryBuilder<Book> bookQueryBuilder = bookDao.queryBuilder();
                    if (includeTemp) {
                        books = bookQueryBuilder
                                .whereOr(BookDao.Properties.SiteId.eq(""), BookDao.Properties.SiteId.isNull())
                                .orderDesc(BookDao.Properties.LastReadTime).list();
                    } else {
                        books = bookQueryBuilder.where(BookDao.Properties.Visibility.eq(true))
                                .whereOr(BookDao.Properties.SiteId.eq(""), BookDao.Properties.SiteId.isNull())
                                .orderDesc(BookDao.Properties.LastReadTime).list();
                    }
                } catch (Exception e) {
                }
                // A swallowed query failure leaves books null, so subscribers get an empty list
                // instead.
                if (books == null)
                    books = new ArrayList<>();
                DTO<List<Book>> dto = new DTO<>();
                dto.data = books;
                RxUtils.onNextAndComplete(emitter, dto);
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //------------------------------------- 进度 -------------------------------------------------//

    public Observable<Book> syncProgressIn(Book book) {
        // Same call as refreshProgress: overwrite true, increment false.
        return this.copyProgressFromDb(book, true, false);
    }

    public Observable<Book> refreshProgress(Book book) {
        return this.copyProgressFromDb(book, true, false);
    }

    /**
     * 从数据库中查询并复制书籍信息
     */
    private Observable<Book> copyProgressFromDb(final Book book,
                                         final boolean overwrite,
                                         final boolean increment) {
        // A null book throws IllegalArgumentException at call time, before any Observable exists,
        // rather than through onError. The stored row's progress is copied onto the passed object,
        // which is emitted back; with no stored row it is emitted unchanged.
        if (null == book) {
            throw new IllegalArgumentException("null == book");
        }
        return Observable.create(new ObservableOnSubscribe<Book>() {
            @Override
            public void subscribe(ObservableEmitter<Book> emitter) throws Exception {
                try {
                    Book local = findBook(book.getBookId(), false);
                    if (null != local) {
                        Book.copyProgress(local, book, overwrite, increment, true);
                    }
                    Logging.d("ShelfRepo", "同步书籍看书进度完成");
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                RxUtils.onNextAndComplete(emitter, book);
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 取出并复制出需要的书籍信息
     */
    public Observable<Book> refreshBookState(final Book book) {
        // No schedulers are applied, so the lookup runs on whichever thread subscribes. The given
        // object receives the stored row's text and audio position, read type, read time, update
        // status, listen time and visibility; with no stored row it is emitted unchanged.
        return Observable.create(new ObservableOnSubscribe<Book>() {
            @Override
            public void subscribe(ObservableEmitter<Book> emitter) throws Exception {
                try {
                    Book local = findBook(book.getBookId(), false);
                    if (null != local) {
                        // 刷新进度
                        int readChapterIndex = local.getReadTextChapterOffset();
                        book.setReadType(local.getReadType());
                        book.setReadTextChapterId(local.getReadTextChapterId());
                        book.setReadTextChapterOffset(readChapterIndex);
                        book.setListenAudioChapterId(local.getListenAudioChapterId());

                        // 设置其他冗余信息
                        book.setLastReadTime(local.getLastReadTime());
                        book.setReadType(local.getReadType());
                        book.setUpdateStatus(local.getUpdateStatus());
                        book.setListenTime(local.getListenTime());
                        book.setVisibility(local.getVisibility());
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
                RxUtils.onNextAndComplete(emitter, book);
            }
        });
    }

    /**
     * Synchronous; null means either no row or a failed query, which are not distinguished.
     */
    public Book getBook(String bookId) {
        return this.findBook(bookId, false);
    }

    /**
     * Returns the first row with this book id among rows whose siteId is empty or null; duplicates
     * are only logged. With throwException false, any failure, including a null DAO, yields null;
     * loadBookInfo passes true to receive the exception.
     */
    private Book findBook(String bookId, boolean throwException) {
        Book book = null;
        try {
            QueryBuilder<Book> qb = bookDao.queryBuilder();
            List<Book> books = qb.where(BookDao.Properties.BookId.eq(bookId))
                    .whereOr(BookDao.Properties.SiteId.eq(""), BookDao.Properties.SiteId.isNull())
                    .list();
            if (ListUtils.size(books) > 1) {
                Logging.e("RxBookHelper", "书架上同一本书的数量多于1本:" + bookId);
            }
            book = ListUtils.getItem(books, 0);
        } catch (Exception e) {
            if (throwException)
                throw e;
        }
        return book;
    }

    /**
     * ANDs the given condition with the same siteId filter as findBook; returns null after logging
     * if the query fails.
     */
    private List<Book> findBooks(final WhereCondition condition) {
        List<Book> books = null;
        try {
            QueryBuilder<Book> qb = bookDao.queryBuilder();
            books = qb.where(condition).whereOr(BookDao.Properties.SiteId.eq(""), BookDao.Properties.SiteId.isNull())
                    .list();
        } catch (Exception e) {
            Logging.e("ShelfRepo", e.getMessage());
        }
        return books;
    }
}
