/*
 * Keeps one BookSrcInfo record per book id through a greenDAO BookSrcInfoDao taken from
 * DaoManager's session. save works as an upsert: findByBookId looks for an existing row, and if
 * one exists its id is copied onto the given record so update overwrites that row instead of
 * inserting a second. Records are deleted directly or, through deleteForBook and deleteForBooks,
 * by looking up each book's id first. Failures are swallowed or passed to ExceptionHandler, unless
 * a caller of an Internal method asks for a RuntimeException.
 */
package com.alnedex.hmreader.common.db;

import android.util.Log;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookSrcInfo;
import com.alnedex.hmreader.app.bean.BookSrcInfoDao;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

public class BookSrcInfoManager {

    private static BookSrcInfoManager instance;

    public static BookSrcInfoManager getInstance() {
        // The instance is rebuilt while its DAO is null, so a call made before a database session
        // could be opened gets another try later.
        if (null == instance || null == instance.bookSrcInfoDao) {
            instance = new BookSrcInfoManager();
        }
        return instance;
    }

    private BookSrcInfoDao bookSrcInfoDao;
    private BookSrcInfoManager() {
        DaoSession session = DaoManager.getSession();
        if (null != session) {
            bookSrcInfoDao = session.getBookSrcInfoDao();
        }
    }

    public void save(BookSrcInfo srcInfo) {
        saveInternal(srcInfo, false);
    }

    public void saveInternal(BookSrcInfo srcInfo, boolean throwException) {
        if (null != srcInfo) {
            try {
                BookSrcInfo found = findByBookId(srcInfo.getBookId());
                if (null == found) {
                    bookSrcInfoDao.insert(srcInfo);
                } else {
                    // Copying the stored id makes update target the existing row rather than
                    // adding a new one.
                    srcInfo.setId(found.getId());
                    update(srcInfo);
                }
            } catch (Exception e) {
                if (throwException) {
                    throw new RuntimeException(
                            "书籍来源信息加入数据库失败,书籍编号: " + srcInfo.getBookId(), e
                    );
                }
            }
        }
    }

    /**
     * Returns the first match or null. Query errors go to ExceptionHandler and also give null,
     * which saveInternal treats as no existing row and so inserts.
     */
    public BookSrcInfo findByBookId(String bookId) {
        try {
            List<BookSrcInfo> srcInfos = bookSrcInfoDao
                    .queryBuilder()
                    .where(BookSrcInfoDao.Properties.BookId.eq(bookId))
                    .limit(1)
                    .list();

            for (BookSrcInfo info : srcInfos) {
                Log.d("BookSrcInfo", info.toString());
            }

            if (null != srcInfos && srcInfos.size() >= 1) {
                return srcInfos.get(0);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return null;
    }

    public void update(BookSrcInfo srcInfo) {
        try {
            bookSrcInfoDao.update(srcInfo);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void delete(BookSrcInfo srcInfo) {
        deleteInternal(srcInfo, false);
    }

    public void deleteInternal(BookSrcInfo srcInfo, boolean throwException) {
        if (null != srcInfo) {
            try {
                bookSrcInfoDao.delete(srcInfo);
            } catch (Exception e) {
                if (throwException) {
                    throw new RuntimeException(
                            "删除书籍来源信息失败: " + srcInfo.getBookId(), e
                    );
                }
            }
        }
    }

    public void deleteForBook(Book book) {
        if (null != book) {
            // Reads the bookId field directly, and does nothing when no record exists for that id.
            BookSrcInfo info = findByBookId(book.bookId);
            if (null != info) {
                delete(info);
            }
        }
    }

    public void deleteForBooks(List<Book> books) {
        if (!ListUtils.isEmpty(books)) {
            for (Book book : books) {
                deleteForBook(book);
            }
        }
    }

}
