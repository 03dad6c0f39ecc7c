/*
 * Static shortcuts for the user module: building a chapter download task, checking a user id
 * through UserUtils, and reading a book's id.
 */
package com.alnedex.hmreader.app.biz.user;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.biz.user.domain.DownloadTask2;
import com.alnedex.hmreader.app.biz.user.download.manager.task.BookChapterTask;

/**
 * 用户模块帮助类
 */
public class UserHelper {

    public static DownloadTask2 createDownloadTask(Book book, ICatalog catalog, int startChapter, int dlChapterCount) {
        return new BookChapterTask(book, null, startChapter, dlChapterCount);
    }

    public static boolean isValidUserId(String userId) {
        return UserUtils.isValidUserId(userId);
    }

    public static String getBookId(Book book) {
        // book must be non-null.
        return book.getBookId();
    }
}
