/*
 * Fetches the user's cloud shelf books, writes them into local storage and records the server time
 * of that finished query in preferences. queryCloudBooks always starts a query, while
 * queryCloudBooksIfDue first compares the stored time with the current server time and returns
 * early when less than a day has passed. Both hand a NeedUserIdCallback to the user module, which
 * supplies the user id to startQuery. Only a successful book response stores the books and the new
 * time.
 */
package com.alnedex.hmreader.app.biz.shelf.sync;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookShelfModel;
import com.alnedex.hmreader.app.biz.user.NeedUserIdCallback;

import java.util.List;

/**
 * 若最后一次查询的时间与当前时间差值大于24小时，则触发查询
 */

public class CloudBookQuerier {

    private BookShelfModel repository;

    public CloudBookQuerier() {
        repository = new BookShelfModel();
    }

    /**
     * Returns the handle from queryNeedUserId so the caller can keep the pending query; a success
     * here also resets the day-long wait used by queryCloudBooksIfDue.
     */
    public CallHandler queryCloudBooks() {
        NeedUserIdCallback callback = new NeedUserIdCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                return repository.queryBooks(new ActionCallback<List<Book>>() {
                    @Override
                    public void onResponse(List<Book> books) {
                        handleBooks(books);
                    }

                    @Override
                    public void onFailure(IflyException e) {

                    }

                    public void handleBooks(List<Book> books) {
                        // Books are stored before the time is saved, so a saved time follows
                        // stored results; a failed request saves nothing and leaves the next due
                        // check free to query.
                        repository.insertOrUpdateBooks(books);
                        //query finished
                        saveQueryTime();
                    }
                });
            }

            @Override
            public void onQueryError(IflyException e) {

            }
        };
        return ModuleRegistry.getUserModule().queryNeedUserId(callback);
    }

    public void queryCloudBooksIfDue() {
        if (!isQueryDue()) {
            Logging.e("BookshelfModule", "距离上次查询云书架书籍数据时间在24小时内，不再重复查询");
            return;
        }
        NeedUserIdCallback callback = new NeedUserIdCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                return repository.queryBooks(new ActionCallback<List<Book>>() {
                    @Override
                    public void onResponse(List<Book> books) {
                        handleBooks(books);
                    }

                    @Override
                    public void onFailure(IflyException e) {

                    }

                    public void handleBooks(List<Book> books) {
                        repository.insertOrUpdateBooks(books);
                        //query finished
                        saveQueryTime();
                    }
                });
            }

            @Override
            public void onQueryError(IflyException e) {

            }
        };
        ModuleRegistry.getUserModule().queryNeedUserId(callback);

    }

    private long getLastQueryTime() {
        return PreferenceUtils.getInstance().getLong("last_query_cloud_books_time");
    }

    private void saveQueryTime() {
        PreferenceUtils.getInstance().putLong("last_query_cloud_books_time", DateTimeUtil.getServerTime());
    }

    private boolean isQueryDue() {
        long lastQueryTime = getLastQueryTime();
        long curTime = DateTimeUtil.getServerTime();
        // One day is 60 * 60 * 24 * 1000 = 86,400,000 ms; with a last query at 1,000,000 and a
        // current time of 87,400,000 the difference is exactly 86,400,000, which counts as due.
        return curTime - lastQueryTime >= 60 * 60 * 24 * 1000;
    }
}
