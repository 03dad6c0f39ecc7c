/*
 * Starts a purchase-driven download of a catalog chapter for the page being rendered, and only for
 * online text chapters. It picks the catalog entry one before the page's chapter index, or the
 * index itself at 0 or below. It copies that chapter's VIP type onto the book and runs a
 * ChapterPurchaser with a listener. On progress, the listener reloads the current page while the
 * page has no chapter or a paid one. On cancel, it marks a Book as read and syncs it to the shelf.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.guide;

import android.app.Activity;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.domain.ChapterBase;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.ReadingPage;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.user.action.BookDownloadStatApi;
import com.alnedex.hmreader.app.biz.user.listener.UserActionListener;
import com.alnedex.hmreader.app.biz.user.pay.purchase2.ChapterPurchaser;

public class ChapterDownloader {

    /**
     * 下载静态章节文件
     * @param fragment HMBaseFragment
     * @param page 正在渲染的页面
     * @param book 电子书
     * @param bookView BookView，下载进度回调时刷新一次界面
     */
    public static void downloadChapter(
        final HMBaseFragment fragment,
        final ReadingPage page,
        final IBook book,
        final BookViewController bookView, ICatalog catalog) {
        ChapterBase baseChapter = page.getChapter();
        // Any other chapter type, including null, only logs an error and returns.
        if (!(baseChapter instanceof TextChapter)) {
            Logging.e("jqsun", "目前只支持在线网文章节下载");
            return;
        }

        // The shown-download statistic is recorded before the catalog lookup, so it fires even
        // when no item is found.
        BookDownloadStatApi.statShowDownload();

        // 章节号大于 0 时取前一章
        int chapterIndex = page.getChapterIndex();
        int downloadIndex;
        // Example: page chapter 5 downloads catalog item 4, and chapter 0 stays 0.
        if (chapterIndex <= 0) {
            downloadIndex = chapterIndex;
        } else {
            downloadIndex = chapterIndex - 1;
        }

        // catalog must be non-null; a null item skips the purchase entirely.
        ICatalogItem item = (ICatalogItem) ListUtils.getItem(catalog.getCatalog(), downloadIndex);
        if (item != null) {
            // book is cast to Book, so a text chapter from any other IBook throws
            // ClassCastException here.
            Book payBook = (Book) book;
            UserActionListener listener = new UserActionListener() {

                @Override
                public void onProgress(int progress) {
                    // A missing or finishing activity drops the refresh.
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // The page's chapter is read again on each callback, so the check reflects
                        // what the page shows at that moment.
                        TextChapter chapter = (TextChapter) page.getChapter();
                        if (chapter == null || TextChapter.isPayChapter(book, chapter)) {
                            bookView.reloadCurrentPage();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // Only a Book is marked read, stamped with server time and synced to the
                    // shelf; the sync result is not observed.
                    if (book != null && book instanceof Book) {
                        Book eBook = (Book) book;
                        eBook.setReadType(Book.BOOK_READ_TYPE_READ);
                        eBook.setLastReadTime(DateTimeUtil.getServerTime());
                        //将网络书籍加入书架
                        BookShelfModules.getInstance()
                            .syncBook((IBook) eBook)
                            .subscribe();
                    }
                }

            };

            TextChapter chapter = (TextChapter) baseChapter;
            if (chapter != null) {
                // The VIP type is copied before the purchaser starts, so the purchase sees this
                // chapter's type.
                payBook.vipBookType = String.valueOf(chapter.vipBookType);
            }

            // The activity is cast to HMBaseActivity; the two string literals are handed to the
            // purchaser as given.
            new ChapterPurchaser((HMBaseActivity) fragment.getActivity(), payBook, item.getChapterId(),
                "加载出错", "5", listener).start();
        }
    }

}
