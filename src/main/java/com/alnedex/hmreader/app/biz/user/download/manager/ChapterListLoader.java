/*
 * Fetches one page of a book's chapter list and reports it to a DownloadView held only weakly, so
 * a released view simply stops receiving calls. loadChapters builds one callback that shows
 * loading, hands the parsed list to the view, caches the raw response per book, page and page
 * size, and hides loading at the end. Failures re-run the same fetch with the same callback,
 * counted in a per-loader retry counter.
 */
package com.alnedex.hmreader.app.biz.user.download.manager;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.TextChapterDownloadInfo;
import com.alnedex.hmreader.app.biz.user.download.chapter.TextChapterDownloader;
import com.alnedex.hmreader.app.biz.user.download.presenter.DownloadView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChapterListLoader {

    /**
     * Counts retries for this loader; it is shared by every loadChapters call on it and is reset
     * to 0 only when the error is finally shown.
     */
    private int retryCount = 0;

    private WeakReference<DownloadView> callbackRef;
    private TextChapterDownloader chapterSource;

    public ChapterListLoader(DownloadView view) {
        callbackRef = new WeakReference<DownloadView>(view);
        chapterSource = new TextChapterDownloader();
    }

    public void loadChapters(final String userId, final String bookId, final int page, final int pageSize) {
        ActionCallback<List<TextChapterDownloadInfo>> callback = new ActionCallback<List<TextChapterDownloadInfo>>() {
            @Override
            public void onStart() {
                if (null != callbackRef && null != callbackRef.get()) {
                    callbackRef.get().showLoading();
                }
            }

            @Override
            public void onResponse(List<TextChapterDownloadInfo> object) {
                handleChapters(object);
            }

            @Override
            public void onRawResponse(String object) {
                // 缓存
                chapterSource.saveCache(bookId, page, pageSize, object);
            }

            public void handleChapters(final List<TextChapterDownloadInfo> chapters) {
                if (null != callbackRef && null != callbackRef.get()) {
                    callbackRef.get().showDownloads(chapters);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                // Retries until the counter passes 5: the first failure sets it to 1, and the
                // seventh consecutive failure finds it at 6, so the view gets showError after
                // seven failed attempts.
                if(retryCount > 5) {
                    retryCount = 0;
                    if (null != callbackRef && null != callbackRef.get()) {
                        callbackRef.get().showError(e);
                    }
                }else{
                    retryCount += 1;
                    chapterSource.fetchChapters(userId, bookId, page, pageSize, this);
                }
            }

            @Override
            public void onFinish() {
                if (null != callbackRef && null != callbackRef.get()) {
                    callbackRef.get().hideLoading();
                }
            }
        };
        // 下载
        chapterSource.fetchChapters(userId, bookId, page, pageSize, callback);
    }
}
