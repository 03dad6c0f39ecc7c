/*
 * Base for tasks that download a range of a book's chapters, tracking whether a run is active and
 * notifying listeners through the inherited helpers. start marks the task running, announces
 * chapterCount and hands control to the subclass's onStart. The subclass feeds batches of items to
 * executeTasks, which builds an AsyncConcurrentExecutor whose tasks come from createTask2, and it
 * calls finishRequest when nothing is left to fetch. cancel stops the current executor, and
 * network fetches share one lazily built OkHttpClient.
 */
package com.alnedex.hmreader.app.biz.user.download.manager.task;

import com.iflytek.lab.util.AsyncConcurrentExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ICatalog;
import com.alnedex.hmreader.app.biz.user.UserHelper;
import com.alnedex.hmreader.app.biz.user.download.manager.AbstractDownloadTask;
import com.alnedex.hmreader.app.biz.user.download.manager.DownloadListener2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class BookDownloadTask<T> extends AbstractDownloadTask {

    private boolean running = false;

    protected Book book;
    protected ICatalog catalog;
    protected int startChapterIndex, chapterCount;

    public BookDownloadTask(Book book, ICatalog catalog, int startChapterIndex, int chapterCount) {
        // Only a null book is rejected; the catalog may be null and the range is not checked.
        if (null == book) {
            throw new IllegalArgumentException("null == book || StringUtils.isBlank(book.getBookId()) || ListUtils.isEmpty(infos)");
        }
        this.book = book;
        this.startChapterIndex = startChapterIndex;
        this.chapterCount = chapterCount;
        this.catalog = catalog;
    }

    @Override
    public final String getTaskId() {
        // The id comes from the book alone, so two tasks for the same book share it.
        return UserHelper.getBookId(book);
    }

    @Override
    public final void start() {
        // running is set before onStart, so a subclass that finishes synchronously inside onStart
        // leaves it false.
        running = true;
        notifyStarted(chapterCount);
        onStart();
    }

    protected abstract void onStart();

    /**
     * Ends the task when nothing is left to fetch: it stops running and its listeners hear it
     * finished.
     */
    protected void finishRequest() {
        running = false;
        notifyFinished();
    }

    @Override
    public void cancel() {
        // Stops and drops the current executor, which also ends the progress catch-up in
        // addListener; listeners get no notification here.
        if (null != executor) {
            executor.stop();
            executor = null;
        }
        running = false;
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    private AsyncConcurrentExecutor executor;

    /**
     * Each call replaces the executor field, so cancel and addListener see only the latest batch;
     * the item count becomes the executor's total.
     */
    protected void executeTasks(final List<T> tasks, final ProgressListener listener) {
        int count = ListUtils.size(tasks);
        AsyncConcurrentExecutor.TaskFactory taskFactory = new AsyncConcurrentExecutor.TaskFactory() {

            @Override
            public AsyncConcurrentExecutor.AsyncTask createTask(int index) {
                // Null items yield a null task; otherwise createTask2 decides, and it may also
                // return null.
                T t = tasks.get(index);
                return (null == t) ? null : createTask2(t);
            }
        };
        executor = new AsyncConcurrentExecutor(taskFactory, new AsyncConcurrentExecutor.OnAsyncTaskExecuteListener() {

            @Override
            public void onExecuteProgress(int finishCount, int successCount, int total, AsyncConcurrentExecutor.AsyncTask info) {
                Logging.i("shuangtao1", "onExecuteProgress: finishCount = " + finishCount + ",successCount = " + successCount + ",total =" + total);
                listener.onProgress(finishCount, successCount, total, info);
            }

            @Override
            public void onExecuteComplete(int finishCount, int successCount, int total) {
                listener.onComplete(finishCount, successCount, total);
            }
        }, count, 5);
        executor.start();
    }

    public interface ProgressListener {

        /**
         * 更新进度，子类可以实现
         */
        void onProgress(int finishCount, int successCount, int total, AsyncConcurrentExecutor.AsyncTask info);

        void onComplete(int finishCount, int successCount, int total);
    }

    /**
     * 创建下载单个单元的任务，不同任务创建不同的任务对下载接口进行请求
     */
    protected abstract AsyncConcurrentExecutor.AsyncTask createTask2(T info);

    @Override
    public final void addListener(DownloadListener2 listener) {
        super.addListener(listener);
        // A listener added mid-run gets an immediate progress report whose total is chapterCount
        // but whose counts come from the current executor only, so during a second batch it may
        // show 20 of 150 done though 120 are finished.
        if (running && null != listener && null != executor) {
            listener.onTaskProgress(this, chapterCount, executor.getFinishedCount(), executor.getSuccessCount());
        }
    }

    private static OkHttpClient httpClient;

    protected static final OkHttpClient getHttpClient() {
        if (null == httpClient) {
            // Double-checked lazy creation of one client with 30-second connect and read timeouts
            // and connection-failure retry, shared by all subclasses; the lock is on the
            // BookChapterTask class.
            synchronized (BookChapterTask.class) {
                if (null == httpClient) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.retryOnConnectionFailure(true);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                    httpClient = builder.build();
                }
            }
        }
        return httpClient;
    }
}
