/*
 * Downloads a range of a book's text chapters, chapterCount chapters from startChapterIndex, page
 * by page. Each page of up to 100 entries is loaded through ChapterListLoader into an inner
 * DownloadView. Entries below the requested start are dropped, the batch is trimmed to what is
 * still needed and run through executeTasks, and when a batch completes the next page is requested
 * from the chapter after the last one received. ChapterFetchTask takes each chapter from the
 * existing file, a local cache copy or the network, and per-batch counts are folded into running
 * totals reported against chapterCount.
 */
package com.alnedex.hmreader.app.biz.user.download.manager.task;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.AsyncConcurrentExecutor;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.user.domain.TextChapterDownloadInfo;
import com.alnedex.hmreader.app.biz.user.download.manager.ChapterListLoader;
import com.alnedex.hmreader.app.biz.user.download.presenter.DownloadView;
import com.alnedex.hmreader.app.rx.HttpUrlConnectionObservable;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.ContentEncryptor;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BookChapterTask extends BookDownloadTask<TextChapterDownloadInfo> {

    /**
     * Every chapter entry accepted so far in this run, including ones trimmed from a batch; its
     * size drives the stop test.
     */
    private List<TextChapterDownloadInfo> chapters = new ArrayList<>();

    /**
     * The view adapter for the latest page request; each requestChapters call replaces it.
     */
    private DownloadView view;

    public BookChapterTask(Book book, ICatalog catalog, int startChapterIndex, int chapterCount) {
        super(book, catalog, startChapterIndex, chapterCount);
    }

    @Override
    protected void onStart() {
        // Clears entries from any earlier run so the counts in showDownloads start from zero.
        chapters.clear();
        Log.d("BookChapterTask", "1.startChapterIndex: = " + startChapterIndex + ", count = " + chapterCount);
        requestChapters(startChapterIndex);
    }

    private void requestChapters(final int startIndex) {
        // The adapter turns loader callbacks into batch steps; showLoading and hideLoading are
        // ignored.
        this.view = new DownloadView() {

            @Override
            public void showLoading() {

            }

            @Override
            public void showDownloads(List<TextChapterDownloadInfo> chapters) {
                List<TextChapterDownloadInfo> end = ListUtils.filter(chapters, new ListUtils.Check() {

                    @Override
                    public boolean check(Object obj, int position) {
                        TextChapterDownloadInfo chapter = (TextChapterDownloadInfo) obj;
                        // Keeps entries whose id is at or after this request's start, dropping
                        // earlier ones the page may hold and any null entries.
                        return null != chapter && chapter.getChapterId() >= startIndex;
                    }
                });
                // Nothing at or after the start means the list is exhausted, so the task ends.
                if (ListUtils.isEmpty(end)) {
                    finishRequest();
                } else {
                    BookChapterTask.this.chapters.addAll(end);
                    final int count = ListUtils.size(BookChapterTask.this.chapters);
                    // Last chapter id wanted: with startChapterIndex 10 and chapterCount 150 it is
                    // 159.
                    final int endId = startChapterIndex + chapterCount - 1;
                    final int chapterId = ListUtils.getLastItem(end).getChapterId();
                    Logging.d("shuangtao1", "2.startChapterIndex: = " + startChapterIndex + ", count = " + chapterCount + ", endId = " + endId + ", curEndId = " + chapterId+", size = "+ListUtils.size(BookChapterTask.this.chapters));
                    List<TextChapterDownloadInfo> realEnd = end;
                    // Caps the batch at the chapters still needed, so the total across pages
                    // stays within chapterCount.
                    int remaining = chapterCount - (count - ListUtils.size(end));
                    // Worked example with chapterCount 150 and pages of 100: the first batch gives
                    // count 100 and remaining 150, so all 100 run; the second gives count 200 and
                    // remaining 150 - 100 = 50, so only its first 50 run.
                    if (ListUtils.size(end) >= remaining) {
                        realEnd = end.subList(0, remaining);
                    }
                    // Each batch runs on a fresh executor, and the callbacks below fold this
                    // batch's counts into task-wide totals.
                    executeTasks(realEnd, new ProgressListener() {
                        @Override
                        public void onProgress(int finishCount, int successCount, int total, AsyncConcurrentExecutor.AsyncTask info) {
                            Logging.i("shuangtao1", "onExecuteProgress 2: finishCount = " + finishCount + ",successCount = " + successCount + ",total =" + total);
                            // The executor's counts restart with each batch, so a drop below the
                            // last value marks a new batch: after a batch ends at 100, a report of
                            // 1 resets the baseline to 0 and adds 1, taking finishedTotal to 101.
                            if (finishCount < lastFinishedCount) {
                                lastFinishedCount = 0;
                            }
                            finishedTotal += (finishCount - lastFinishedCount);
                            lastFinishedCount = finishCount;
                            // Successes use the same delta scheme, so successTotal keeps growing
                            // across batches.
                            if (successCount < lastSuccessCount) {
                                lastSuccessCount = 0;
                            }
                            successTotal += (successCount - lastSuccessCount);
                            lastSuccessCount = successCount;
                            notifyProgress(chapterCount, finishedTotal, successTotal);
                        }

                        @Override
                        public void onComplete(int finishCount, int successCount, int total) {
                            Logging.d("shuangtao1", "onExecuteComplete 2: finishCount = " + finishCount + ",successCount = " + successCount + ",total =" + total);
                            // Requests the next page only while the last id received is below
                            // endId and fewer than chapterCount entries are held; with count 200
                            // against 150 it reports the final totals instead.
                            if (chapterId < endId && count < chapterCount) {
                                requestChapters(chapterId + 1);
                            } else {
                                notifyUpdated(chapterCount, finishedTotal, successTotal);
                            }
                        }
                    });
                }
            }

            @Override
            public void showError(IflyException e) {
                // Reached once the loader has given up retrying; the failure is reported with the
                // book's summary and the task ends.
                ExceptionHandler.report("error.download.chapters", IflyException.appendException(e,
                        "" + "批量下载失败" + ": " + "加载目录失败: " + Book.getBookSimpleInfo(book)));
                finishRequest();
            }

            @Override
            public void hideLoading() {

            }
        };
        int pageSize = 100;
        String userId = ModuleRegistry.getUserModule().getUserId();
        String bookId = book.getBookId();
        //根据起始索引获取页码
        int page = startIndex / 100 + 1;
        // Each page gets a new loader, and so a fresh retry counter.
        new ChapterListLoader(view).loadChapters(userId, bookId, page, pageSize);
    }

    /**
     * Running totals over all batches, fed by per-batch deltas and reported against chapterCount.
     */
    private int finishedTotal = 0, successTotal = 0;

    @Override
    protected AsyncConcurrentExecutor.AsyncTask createTask2(TextChapterDownloadInfo info) {
        // Entries that are null or have a blank chapter URL get no fetch task.
        return (null == info || StringUtils.isBlank(info.getChapterUrl())) ? null : new ChapterFetchTask(book, info);
    }

    /**
     * Fetches one chapter and reports success or failure through the listener set by
     * setOnTaskListener.
     */
    private class ChapterFetchTask implements AsyncConcurrentExecutor.AsyncTask {

        private AsyncConcurrentExecutor.OnAsyncTaskListener listener;
        private Book book;
        private TextChapterDownloadInfo chapter;

        public ChapterFetchTask(Book book, TextChapterDownloadInfo chapter) {
            this.book = book;
            this.chapter = chapter;
        }

        @Override
        public void execute() {
            Log.d("BookChapterTask", "正在下载: " + chapter.getChapterId());
            File chapterFile = getChapterFile();
            // A chapter that is already stored counts as a success without any copying or
            // download.
            if (chapterFile.exists()) {
                if (listener != null) {
                    //已有则直接返回Success
                    listener.onExecuteComplete(true);
                }
            } else if (tryCopyFromCache(chapterFile)) {
            } else {
                // Reached only when neither the chapter file nor either cache file exists; a cache
                // copy reports its own result from the copy job.
                downloadFromNetwork();
            }
        }

        /**
         * Returns true once a copy has been scheduled, not once it has succeeded; the copy's
         * outcome reaches the listener later from copyFile.
         */
        private boolean tryCopyFromCache(File chapterFile) {
            //优先考虑购买缓存
            File cacheChapterFile = getCacheFile(true);
            if (!cacheChapterFile.exists()) {
                //再考虑非购买内容缓存
                cacheChapterFile = getCacheFile(false);
            }
            boolean canCopy = cacheChapterFile.exists();
            //从缓存复制
            if (canCopy) {
                // Creates the book's chapter directory first so the copy has a place to write.
                FileManager.getInstance().createChapterDir(book.getBookId());
                copyFile(cacheChapterFile, chapterFile);
            }
            return canCopy;
        }

        private File getChapterFile() {
            String cachePath = FileManager.getInstance().getChapterFilePath(book.getBookId(), chapter.getChapterId(), false);
            return new File(cachePath);
        }

        /**
         * true selects the purchased-content cache path and false selects the non-purchased one.
         */
        private File getCacheFile(boolean isCache) {
            String cachePath = isCache ?
                    FileManager.getInstance().getCacheChapterFilePath(book.getBookId(), chapter.getChapterId(), false) :
                    FileManager.getInstance().getNoBuyChapterFilePath(book.getBookId(), chapter.getChapterId(), false);
            return new File(cachePath);
        }

        private void copyFile(final File cacheFile, final File chapterFile) {
            // The copy runs on the shared background executor, so execute returns before it
            // finishes; any exception during the copy reports failure.
            CommonExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        FileUtils.copy(cacheFile, chapterFile);
                        if (listener != null) {
                            //下载成功
                            listener.onExecuteComplete(true);
                        }
                    } catch (Exception e1) {
                        if (listener != null) {
                            //下载失败
                            listener.onExecuteComplete(false);
                        }
                    }
                }
            });
        }

        private void downloadFromNetwork() {
            OkHttpClient client = getHttpClient();
            Request.Builder request = new Request.Builder();
            String url = chapter.getChapterUrl();
            // A URL that StringUtils.isHttpUrl rejects fails at once without a request.
            if (StringUtils.isHttpUrl(url)) {
                request.url(url);
                // enqueue runs the call asynchronously on the client's dispatcher, so the result
                // arrives in one of the callbacks below.
                client.newCall(request.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //错误日志
                        ExceptionHandler.handle(e);
                        if (listener != null) {
                            //下载失败
                            listener.onExecuteComplete(false);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        boolean success = false;
                        // isSuccessful covers 2xx status codes; any other code is treated as a
                        // failure.
                        if (response.isSuccessful()) {
                            byte[] bytes = response.body().bytes();
                            HttpUrlConnectionObservable.BodyDecoder decryptor = BookApi.createDecryptor(chapter.secretKey);
                            String resultString = null;
                            // With no decryptor for the chapter's key, the bytes are read as text
                            // in the platform default charset; a decode error is swallowed, which
                            // leaves the result null and fails the fetch.
                            if (decryptor == null) {
                                resultString = new String(bytes);
                            } else {
                                try {
                                    resultString = decryptor.decode(bytes);
                                } catch (Throwable t) {
                                }
                            }
                            //保存文件
                            if (resultString != null && saveChapterContent(resultString)) {
                                success = true;
                            }
                            if (listener != null) {
                                //下载成功
                                listener.onExecuteComplete(success);
                            }
                        } else {
                            if (listener != null) {
                                //下载失败
                                listener.onExecuteComplete(false);
                            }
                        }
                    }
                });
            } else if (listener != null) {
                //下载失败
                listener.onExecuteComplete(false);
            }
        }

        @Override
        public void stop() {

        }

        @Override
        public void setOnTaskListener(AsyncConcurrentExecutor.OnAsyncTaskListener listener) {
            // Set by the executor; every result path checks for null, so a task without a listener
            // finishes silently.
            this.listener = listener;
        }

        /**
         * Encrypts the content with ContentEncryptor before writing; blank content or a write
         * error yields false, and the error goes to ExceptionHandler.
         */
        private boolean saveChapterContent(String content) {
            boolean success = false;
            if (!StringUtils.isBlank(content)) {
                try {
                    String bookId = book.getBookId();
                    FileUtils.writeDataToFile(FileManager.getInstance().getChapterFilePath(bookId, chapter.getChapterId(), true), ContentEncryptor.encrypt(content));
                    success = true;
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }
            return success;
        }
    }

    /**
     * Counts from the previous progress report of the current batch; they are the baselines for
     * the deltas added to the totals.
     */
    int lastFinishedCount = 0;
    int lastSuccessCount = 0;
}
