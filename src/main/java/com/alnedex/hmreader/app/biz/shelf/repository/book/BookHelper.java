/*
 * Gives shared access to the Book table through the DAO taken from DaoManager's session.
 * getInstance rebuilds the singleton whenever the current one holds no DAO, which happens when the
 * session was null at construction. A later call can therefore pick up a session that has since
 * become available. Both queries limit results to books whose siteId is empty or null.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.FileLogger;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDao;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.common.db.DaoManager;

import java.util.List;

/**
 * 书籍持久层访问类
 */
public final class BookHelper {
    private static BookHelper instance;

    private BookDao bookDao;

    public static BookHelper getInstance() {
        if (instance == null || instance.bookDao == null) {
            synchronized (BookHelper.class) {
                if (instance == null || instance.bookDao == null) {
                    instance = new BookHelper();
                }
            }
        }
        return instance;
    }

    private BookHelper() {
        DaoSession session = DaoManager.getSession();
        if (session != null) {
            bookDao = session.getBookDao();
        }
    }

    /**
     * Failures, including a missing DAO, are logged and not rethrown, so callers cannot tell that
     * the update did not happen.
     */
    public void updateBook(Book book) {
        try {
            bookDao.update(book);
        } catch (Exception e) {
            Logging.e("reader_dev", "update book error : " + e.getMessage());
            FileLogger.getInstance().e("reader_dev", "update book error : " + ExceptionUtils.buildException(e));
        }
    }

    public Book findByBookId(String bookId) {
        Book book = null;
        try {
            // The two siteId alternatives are ORed together and ANDed with the bookId condition;
            // the first match is returned, or null when the query fails.
            List<Book> books =
                    bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).whereOr(BookDao.Properties.SiteId.eq(""), BookDao.Properties.SiteId.isNull()).limit(1).list();
            book = ListUtils.getItem(books, 0);
        } catch (Exception e) {
            Logging.e("reader_dev", e.getMessage());
        }
        return book;
    }

    public List<Book> findAll() {
        return findAllVisible(false);
    }

    /**
     * Returns visible books with the most recently read first. On failure it either throws a
     * RuntimeException wrapping the cause or returns null, so callers of the non-throwing form
     * must handle null.
     */
    public List<Book> findAllVisible(boolean throwsException) {
        List<Book> books;
        try {
            long startTime = System.currentTimeMillis();
            books = bookDao.queryBuilder().where(BookDao.Properties.Visibility.eq(true)).whereOr(BookDao.Properties.SiteId.eq(""), BookDao.Properties.SiteId.isNull()).orderDesc(BookDao.Properties.LastReadTime).list();
            Logging.d("[SQLite]", "[BOOK] query where visibility = true cost " + (System.currentTimeMillis() - startTime) + "ms");
        } catch (Exception e) {
            if (throwsException) {
                throw new RuntimeException("BookHelper::findAll异常", e);
            }
            books = null;
        }
        return books;
    }

}
