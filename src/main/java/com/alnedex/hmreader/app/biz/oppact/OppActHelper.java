/*
 * Turns the outcome of joining an activity into user-facing results, mostly by adding gifted books
 * to the bookshelf. handleParticipateResult reports the result and then branches on the gift type
 * to show a dialog, show a toast, or call addBooksToShelf. For each book, addBooksToShelf first
 * syncs a placeholder Book built from the gift data, then calls loadBookToShelf to fetch full
 * details on a background executor and replace that placeholder. saveDeletedActivityId separately
 * keeps a comma-separated list of deleted activity ids in preferences.
 */
package com.alnedex.hmreader.app.biz.oppact;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.detail.callback.BookDetailCallback;
import com.alnedex.hmreader.app.biz.book.detail.presenter.BookDetailLoader;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.report.BookReadStat;
import com.alnedex.hmreader.app.biz.oppact.module.OppModule;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActBooks;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.tracking.OppTracker;
import com.alnedex.hmreader.app.biz.oppact.ui.OppDialogHelper;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookHelper;
import com.alnedex.hmreader.app.biz.shelf.stat.OppActStats;
import com.alnedex.hmreader.app.biz.shelf.sync.ShelfUploader;
import com.alnedex.hmreader.app.event.IndexEvent;
import com.alnedex.hmreader.app.event.ProfileChangedEvent;

import java.util.List;

public class OppActHelper {

    public static void handleParticipateResult(Context context, OppContent content, String modulePage, int operationType, int appType, Bundle bundle, OppActParticipateResult oppActParticipateResult) {
        // The reported flag is "1" when giftAmount is above zero and "0" otherwise; reporting
        // happens before any gift-type branch, so unknown gift types are still reported.
        OppTracker.reportParticipate(modulePage, oppActParticipateResult.giftAmount > 0 ? "1" : "0", content.activity, appType, oppActParticipateResult);
        if (OppActParticipateResult.GIFT_TYPE_MONEY == oppActParticipateResult.giftType) {
            // The amount is shown as plain text, for example a giftAmount of 5 becomes "5".
            OppDialogHelper.getInstance().showBalanceDialog(context, String.valueOf(oppActParticipateResult.giftAmount), R.drawable.activityresult);
        } else if (OppActParticipateResult.GIFT_TYPE_VOUCHERS == oppActParticipateResult.giftType) {
            OppDialogHelper.getInstance().showVouchersDialog(context, oppActParticipateResult, operationType);
        } else if (oppActParticipateResult.giftType == OppActParticipateResult.GIFT_TYPE_BOOKS) {
            // A book gift with an empty list adds nothing and shows no tip.
            if (ListUtils.isNotEmpty(oppActParticipateResult.oppActBooksList)) {
                // A positive expiry value is formatted into the expiring-books message; zero or
                // less picks the free-books message.
                String tipStr = oppActParticipateResult.giftExpiryDate > 0 ? context.getString(R.string.books_add_shelf_expire, oppActParticipateResult.giftExpiryDate) : context.getString(R.string.books_add_shelf_free);
                addBooksToShelf(context, content, oppActParticipateResult.oppActBooksList, modulePage, bundle, tipStr);
            }
        } else if (oppActParticipateResult.giftType == OppActParticipateResult.GIFT_TYPE_VIP) {
            HMToast.show(context, context.getString(R.string.vip_experience_ticket, oppActParticipateResult.giftAmount));
            // After the VIP toast, IndexEvent(1) is posted on the user event channel.
            EventBusManager.post(EventType.USER, new IndexEvent(1));
        }
    }

    /**
     * 保存已删除的活动标识信息
     */
    public static void saveDeletedActivityId(long uid) {
        // Ids are appended with no duplicate check, so saving the same uid twice stores it twice;
        // for example, a stored "12" and uid 34 give "12,34", and a blank value gives just "34".
        String activity_ids = PreferenceUtils.getInstance().getString("delete_activity_ids");
        if (StringUtils.isBlank(activity_ids)) {
            activity_ids = String.valueOf(uid);
        } else {
            activity_ids += "," + uid;
        }
        PreferenceUtils.getInstance().putString("delete_activity_ids", activity_ids);
    }

    public static void addBooksToShelf(Context context, OppContent content, List<OppActBooks> bookList, String modulePage, Bundle bundle, String tipStr) {
        if (ListUtils.isNotEmpty(bookList)) {
            for (OppActBooks oppBooks : bookList) {
                // A placeholder is built from the gift data alone; -1 chapters and the server time
                // as the last read time are set until loadBookToShelf replaces it with full
                // details.
                Book book = new Book();
                book.setBookId(String.valueOf(oppBooks.id));
                book.setCoverUrl(oppBooks.coverUrl);
                book.setStorageMedium(oppBooks.storageMedium);
                book.setName(oppBooks.name);
                book.setVisibility(true);
                book.setLastReadTime(DateTimeUtil.getServerTime());
                book.setLatestChapterCount(-1);
                BookShelfModules.getInstance().syncBook((IBook) book).subscribe();

                BookReadStat.reportBookSrc(modulePage, book, bundle);
                OppActStats.reportBookOpen(modulePage, book, bundle);

                // Runs asynchronously, so the placeholder sync above is already under way when
                // details arrive.
                loadBookToShelf(context, String.valueOf(oppBooks.id));

                ShelfUploader.getInstance().onBookAddedToShelf(book);
            }

            // The tip, the deletion mark on the content and the ProfileChangedEvent run once after
            // the loop, not once per book.
            if (StringUtils.isNotBlank(tipStr)) {
                HMToast.show(context, tipStr);
            }

            if (content != null) {
                // The activity content is marked deleted only when it is non-null.
                OppModule.markDeleted(content);
            }
            EventBusManager.post(EventType.BOOK, new ProfileChangedEvent());
        }
    }

    /**
     * 加载书籍到书架
     */
    public static void loadBookToShelf(final Context context, final String bookId) {
        // The detail load runs on CommonExecutor rather than on the caller's thread.
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BookDetailLoader bookDetailLoader = new BookDetailLoader(new BookDetailCallback() {

                    @Override
                    public void showLoading() {

                    }

                    @Override
                    public void showDetail(BookDetailInfo bookDetailInfo, DiscountInfo discountInfo) {
                        Book addedBook = bookDetailInfo.getBook();
                        addedBook.visibility = true;
                        // Looking the book up by bookId decides between updating an existing shelf
                        // row and syncing a new one.
                        Book book = BookHelper.getInstance().findByBookId(bookId);
                        addedBook.setLastReadTime(DateTimeUtil.getServerTime());
                        if (book != null) {
                            //沿用书架中已有书籍的id
                            addedBook.id = book.id;
                            BookShelfModules.getInstance().updateBook(addedBook).subscribe();
                        } else {
                            // With no matching shelf entry, the detailed book is synced as a new
                            // entry.
                            BookShelfModules.getInstance().syncBook((IBook) addedBook).subscribe();
                        }
                    }

                    @Override
                    public void showError(IflyException e) {
                        // On failure the placeholder from addBooksToShelf stays as it was; only a
                        // toast and an error log follow.
                        HMToast.show(context, "加载书籍基本信息失败");
                        Logging.e("MessageModule", "加载书籍基本信息失败");
                    }

                    @Override
                    public void hideLoading() {

                    }
                });
                // The load is started with the book id, and its outcome arrives through the
                // callback above.
                bookDetailLoader.getHandler(bookId);
            }
        });
    }
}
