/*
 * Checks shelf books for newer chapters or changed publish data, provided the network is connected
 * and the view is still reachable. checkUpdate tries a full check first (every 12 hours, or on
 * every call in debug builds) and falls back to a local check needing an hour since both the last
 * local and the last full check. Each check records its time in preferences and then requests
 * update info from the server. The response is merged on CommonExecutor into the stored books, and
 * when any book was flagged or changed publish status, the view's setLoading(true) is posted to
 * the UI thread.
 */
package com.alnedex.hmreader.app.biz.shelf.sync;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.callback.BookListCallback;
import com.alnedex.hmreader.app.biz.shelf.domain.BookUpdateInfo;
import com.alnedex.hmreader.app.biz.shelf.domain.BookUpdateInfoWrapper;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookHelper;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookShelfModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateChecker {

    /**
     * Held weakly so the checker does not keep the view alive; every use checks for a cleared
     * reference.
     */
    private WeakReference<BookListCallback> viewRef;
    private GsonHolder gsonHolder;
    private BookShelfModel repository;

    public UpdateChecker(BookListCallback view) {
        this.viewRef = new WeakReference<>(view);
        this.repository = new BookShelfModel();
        this.gsonHolder = new GsonHolder();
    }

    /**
     * Returns null when offline, so both checks return false without recording a time, and the
     * next call can check again.
     */
    private BookListCallback getView() {
        return IflyHelper.isConnectNetwork(HMApp.getApp()) && viewRef != null
                ? viewRef.get() : null;
    }

    public void checkUpdate() {
        //全量检查间隔12小时以上；未触发全量检查时，再做间隔1小时以上的本地检查
        if (!checkFullUpdate()) {
            // The local check runs only when the full check did not start a request on this call.
            checkLocalUpdate();
        }
    }

    /**
     * 距上次本地检查与全量检查均超过1小时时请求更新
     *
     * @return 是否请求update
     */
    private boolean checkLocalUpdate() {
        boolean checkReady = false;
        BookListCallback view = getView();
        if (view != null) {
            long lastCheckTime = PreferenceUtils.getInstance().getLong(
                    "key.bookshelf.loc.checkupdate.time", 0L);
            long currentTime = System.currentTimeMillis();
            // One hour is 3,600,000 ms. Example: local check at 0 and full check at 1,800,000; at
            // 4,000,000 the local gap is met but the full gap is only 2,200,000, so no request is
            // made.
            if (currentTime - lastCheckTime >= 3600000L) {
                //计算fullCheckUpdate是否有调用，若最近没有调fullCheckUpdate接口，再调checkLocalUpdate
                long lastFullCheckTime = PreferenceUtils.getInstance().getLong(
                        "key.bookshelf.full.checkupdate.time", 0L);
                if (currentTime - lastFullCheckTime >= 3600000L) {
                    // The time is written before the request is sent, so a request that later
                    // fails still counts as a check for the next hour.
                    PreferenceUtils.getInstance().putLong(
                            "key.bookshelf.loc.checkupdate.time", currentTime);
                    checkReady = true;
                    long bookshelfLocUpdateInterval = 30;//轮询起始间隔
                    onLocalUpdateChecked(view.getBooks(), (int) bookshelfLocUpdateInterval);
                }

            }

        }
        return checkReady;
    }

    /**
     * 距上次全量检查超过12小时（调试模式下每次）时请求更新
     *
     * @return 是否请求update
     */
    private boolean checkFullUpdate() {
        boolean checkReady = false;
        BookListCallback view = getView();
        if (view != null) {
            long lastCheckTime = PreferenceUtils.getInstance().getLong(
                    "key.bookshelf.full.checkupdate.time", 0L);
            long currentTime = System.currentTimeMillis();
            // 43,200,000 ms is 12 hours. In debug builds this check runs on every call, so
            // checkUpdate never reaches the local check there.
            long bookshelfFullUpdateInterval = 43200000L;
            if (IflyHelper.isDebug() || currentTime - lastCheckTime >= bookshelfFullUpdateInterval) {
                // Written with putLongAsync, unlike the local check's putLong, before the request
                // starts.
                PreferenceUtils.getInstance().putLongAsync(
                        "key.bookshelf.full.checkupdate.time", currentTime);
                checkReady = true;
                onLocalUpdateChecked(view.getBooks(), -1);
            }

        }
        return checkReady;
    }

    private void fetchUpdateInfo() {
        // Only a successful response is merged.
        repository.queryUpdateInfo(new ActionCallback<BookUpdateInfoWrapper>() {
            @Override
            public void onResponse(BookUpdateInfoWrapper wrapper) {
                onWrapperReceived(wrapper);
            }

            public void onWrapperReceived(final BookUpdateInfoWrapper wrapper) {
                // The merge reads and writes the book store for each entry, so it runs on
                // CommonExecutor rather than on the callback's thread.
                CommonExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mergeUpdateInfo(wrapper);
                    }
                });

            }

            @Override
            public void onFailure(IflyException e) {

            }
        });
    }

    /**
     * Both checks reach the same server request through this method.
     */
    private void onLocalUpdateChecked(List<Book> books, int watchForUpdateInterval) {
        fetchUpdateInfo();

    }

    private void mergeUpdateInfo(BookUpdateInfoWrapper wrapper) {
        Logging.i("XXX", "LogUtils message mergeBookShelfNormal:");
        long current = System.currentTimeMillis();
        boolean updateStatusFiled = false;
        List<String> bids = new ArrayList<String>();
        if (wrapper != null && !ListUtils.isEmpty(wrapper.getBooks())) {
            for (BookUpdateInfo info : wrapper.getBooks()) {
                Logging.i("xxx", "LogUtils message info:" + info.toString());
                bids.add(info.bookId);
                Book book = BookHelper.getInstance().findByBookId(info.bookId);
                // A book id that is not in the store is skipped; later entries are still merged.
                if (book == null) {
                    continue;
                }
                // TTS books compare both text and audio counts, READ books only the text count,
                // and other types only the audio count. A stored latest count of -1 is never
                // flagged. Example: a TTS book with counts 10 and 5 and info 10 and 6 is flagged
                // and gets counts 10 and 6.
                if (Book.BOOK_READ_TYPE_TTS == book.getReadType()) {
                    if (book.getLatestChapterCount() != -1 && (book.getLatestChapterCount() < info.latestChapterIndex || book.getAudioLatestChapterCount() < info.latestAudioChapterIndex)) {
                        book.setUpdateStatus(true);
                        book.setLatestChapterCount(info.latestChapterIndex);
                        book.setAudioLatestChapterCount(info.latestAudioChapterIndex);

                        updateStatusFiled = true;
                    }
                    // Publish data is applied and the book saved for every found book, whether or
                    // not its counts flagged it.
                    updateStatusFiled = applyBookFields(updateStatusFiled, info, book);
                    BookHelper.getInstance().updateBook(book);
                } else if (Book.BOOK_READ_TYPE_READ == book.getReadType()) {
                    if (book.getLatestChapterCount() != -1 && book.getLatestChapterCount() < info.latestChapterIndex) {
                        book.setUpdateStatus(true);
                        book.setLatestChapterCount(info.latestChapterIndex);
                        book.setAudioLatestChapterCount(info.latestAudioChapterIndex);

                        updateStatusFiled = true;
                    }
                    updateStatusFiled = applyBookFields(updateStatusFiled, info, book);
                    BookHelper.getInstance().updateBook(book);
                } else {
                    if (book.getLatestChapterCount() != -1 && (book.getAudioLatestChapterCount() < info.latestAudioChapterIndex)) {
                        book.setUpdateStatus(true);
                        book.setLatestChapterCount(info.latestChapterIndex);
                        book.setAudioLatestChapterCount(info.latestAudioChapterIndex);

                        updateStatusFiled = true;
                    }
                    updateStatusFiled = applyBookFields(updateStatusFiled, info, book);
                    BookHelper.getInstance().updateBook(book);
                }

            }
        }
        long end = System.currentTimeMillis();
        Logging.d("checkUpdate", "checkUpdate cost time = " + (end - current) + "ms");
        // The view is rechecked on the UI thread because it may have been collected while the
        // merge ran.
        if (updateStatusFiled) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().setLoading(true);
                    }
                }
            });
        }
    }

    /**
     * Returns the incoming flag, set to true when the publish status differs; the comparison comes
     * before setPublishStatus so the change is seen. A negative resourceType keeps the stored
     * type, while storage medium and publish status are copied every time.
     */
    private boolean applyBookFields(boolean updateStatusFiled, BookUpdateInfo info, Book book) {
        if (info.publishStatus != book.publishStatus) {
            updateStatusFiled = true;
        }
        book.setStorageMedium(info.storageMedium);
        book.setPublishStatus(info.publishStatus);
        if (info.resourceType >= 0) {
            book.setResourceType(info.resourceType);
        }
        return updateStatusFiled;
    }
}
