/*
 * Fetches one page of a book's text-chapter download list from the server, and keeps a JSON cache
 * file for each page on external storage. fetchChapters hands off to requestChapters, which wraps
 * a GET request in a QueryCallback so that the user module supplies the user id before the request
 * is enqueued. The outcome reaches the caller's ActionCallback. saveCache and fetchChapters both
 * name files through cacheFilePath, so the same bookId, pageNum and pageSize always map to the
 * same file.
 */
package com.alnedex.hmreader.app.biz.user.download.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.FileUtils;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.biz.user.domain.TextChapterDownloadInfo;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class TextChapterDownloader {

    /**
     * Working out the cache file name also creates the cache directory. The network request is
     * then issued, and the caller's callback receives its outcome.
     */
    public void fetchChapters(String source, String bookId, int pageNum, int pageSize, final ActionCallback<List<TextChapterDownloadInfo>> callback) {
        String cacheFileName = cacheFilePath(bookId, pageNum, pageSize);
        File cacheFile = new File(cacheFileName);
        long modifyTime = cacheFile.lastModified();
        long now = System.currentTimeMillis();
        requestChapters(bookId, pageNum, pageSize, callback);
    }

    /**
     * The returned CallHandler comes from queryNeedUserId. When startQuery runs, that handler is
     * the NetworkHandler wrapping the enqueued call.
     */
    private CallHandler requestChapters(final String bookId, final int pageNum, final int pageSize, final ActionCallback<List<TextChapterDownloadInfo>> callback) {
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                // The caller's callback is handed straight to the request, so success and failure
                // on this path are reported by RequestManager2, not by this class.
                Call call = RequestManager2.getInstance().enqueueRequest(HttpRequest.create()
                        .useGet()
                        .setZip(true)
                        .setUrl(UrlConfig.getChapterDownloadUrl())
                        .addParam("userId", userId)
                        .addParam("bookId", bookId)
                        .addParam("pageNum", pageNum)
                        .addParam("pageSize", pageSize)
                        .addParam("cs", AppConfigHelper.getConfigInfo().getChargeSwitch())
                        .setDataNodeName("chapterUrls")
                        .setCallback(callback));
                return new NetworkHandler(call);
            }

            @Override
            public void onQueryError(IflyException exception) {
                // Only the user-id error path calls onFailure and then onFinish here. A null
                // callback just drops the error.
                if (callback != null) {
                    callback.onFailure(exception);
                    callback.onFinish();
                }
            }
        };
        return ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
    }

    public void saveCache(String bookId, int pageNum, int pageSize, String content) {
        String cacheFileName = cacheFilePath(bookId, pageNum, pageSize);
        File cacheFile = new File(cacheFileName);
        long modifyTime = cacheFile.lastModified();
        long now = System.currentTimeMillis();
        // Skips the write when the file changed within the last 15 minutes (15*60*1000 = 900000
        // ms). A file written 10 minutes ago gives 600000 ≤ 900000 and is kept. A missing file has
        // lastModified 0, so the difference is large and the content is written.
        if (now - modifyTime <= 15 * 60 * 1000) {
            return;
        }
        try {
            FileUtils.writeDataToFile(cacheFileName, content);
        } catch (IOException e) {
            // Write failures go to ExceptionHandler and are not rethrown, so the caller cannot
            // tell whether the cache was saved.
            ExceptionHandler.handle(e);
        }
    }

    private static String cacheFilePath(String bookId, int pageNum, int pageSize) {
        File cacheDir = HMApp.getApp().getExternalCacheDir();
        cacheDir =  new File(cacheDir, "http");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // Names the file by the 1-based chapter range the page covers. pageNum 3 with pageSize 20
        // gives start 41 and end 60, so the file is bookX_text_chapter_download_info_41_60.json. A
        // pageNum below 1 yields a non-positive start.
        int start = (pageNum - 1) * pageSize + 1;
        int end = start + pageSize - 1;
        String cacheFileName = bookId + "_text_chapter_download_info_" + start + "_" + end + ".json";
        cacheFileName = new File(cacheDir, cacheFileName).getAbsolutePath();
        return cacheFileName;
    }
}
