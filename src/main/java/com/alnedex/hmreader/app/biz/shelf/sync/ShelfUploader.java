/*
 * Queues per-book ADD and UPDATE operations in a local operation store and uploads the reading or
 * listening progress of those books to the server. Shelf and progress events upload only when an
 * hour (a minute in debug builds) has passed since the last successful upload, while login and
 * account switch upload at once and answer a callback. Each upload reads the whole queue, keeps
 * the first operation per book, turns each into a progress record and remembers the sent book ids
 * in pendingOperations. A returnCode of "0000" deletes those remembered operations and stores the
 * upload time; another code or a request failure retries, up to three attempts in all.
 */
package com.alnedex.hmreader.app.biz.shelf.sync;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookOperation;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.shelf.domain.UploadShelfBook;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookOperationHelper;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookRepository;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookShelfModel;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 该类负责管理书籍阅读/听读进度的本地及远程更新
 * <p>
 * 该类采用单例实现
 */

public class ShelfUploader {

    /**
     * Created lazily by getInstance with double-checked locking on the class.
     */
    private static ShelfUploader instance;

    public static ShelfUploader getInstance() {
        if (instance == null) {
            synchronized (ShelfUploader.class) {
                if (instance == null) {
                    instance = new ShelfUploader();
                }
            }
        }
        return instance;
    }

    private ShelfUploader() {
        // A stored time of 0 is replaced by the current server time, so the first event-driven
        // upload waits a full interval instead of running at once.
        lastUploadTime = PreferenceUtils.getInstance().getLong("last_shelf_book_update_time");
        if (lastUploadTime == 0) {
            lastUploadTime = DateTimeUtil.getServerTime();
        }
        operationQueue = new BookOperationHelper();
    }

    /**
     * Maps book id to operation name for each book in the last built payload; its key set is what
     * a successful upload deletes from the queue.
     */
    private Map<String, String> pendingOperations = new HashMap<>();

    private BookShelfModel remoteRepository = new BookShelfModel();
    private BookOperationHelper operationQueue;

    private long lastUploadTime;

    @SuppressLint("CheckResult")
    private void discardSentOperations() {
        if (pendingOperations == null || pendingOperations.isEmpty()) {
            return;
        }
        // The map is cleared whether the delete succeeds or fails, so the next payload records its
        // books into an empty map.
        operationQueue.deleteOperations(pendingOperations.keySet()).subscribe(new Consumer<DTO<RxVoid>>() {
            @Override
            public void accept(DTO<RxVoid> rxVoidDTO) throws Exception {
                pendingOperations.clear();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                pendingOperations.clear();
            }
        });
    }

    /**
     * 书籍加入书架后调用
     */
    public void onBookAddedToShelf(Book book) {
        Logging.d("shelfsync", "tryUploadWhenAddBookToBookshelf");
        // Books for which isThirdNovel is true are neither queued nor uploaded from here.
        if (book == null || book.isThirdNovel()) {
            return;
        }
        // Dropping the book from pendingOperations keeps its id out of the set deleted when an
        // upload already in flight succeeds, so this new operation is not discarded by that
        // success.
        pendingOperations.remove(book.bookId);
        BookOperation operation = new BookOperation(book.getBookId(), "ADD");
        operationQueue.saveOperation(operation);
        // When the interval has not passed, the saved operation simply waits in the queue for a
        // later trigger.
        uploadIfDue();
    }

    /**
     * 书籍阅读进度更新后调用
     */
    public void onBookProgressChanged(Book book) {
        Logging.d("shelfsync", "tryUploadWhenBookProgressChanged");
        if (book == null || book.isThirdNovel()) {
            return;
        }
        // Same removal as in onBookAddedToShelf, for the same reason.
        pendingOperations.remove(book.bookId);
        BookOperation operation = new BookOperation(book.getBookId(), "UPDATE");
        operationQueue.saveOperation(operation);
        uploadIfDue();
    }

    /**
     * 登录后调用
     */
    public void uploadOnLogin(final ActionCallback<Object> callback) {
        Logging.d("shelfsync", "tryUploadWhenLogin");
        // Loads the account's shelf books from the server and queues an ADD for each, so their
        // progress joins the login upload; a load failure queues nothing.
        remoteRepository.loadShelfBooks(new ActionCallback<List<Book>>() {
            @Override
            public void onResponse(List<Book> books) {
                onLoginBooks(books);
            }

            @Override
            public void onFailure(IflyException e) {
                onLoginBooks(null);
            }

            // If loading the shelf fails, the local queue is still uploaded and the callback answered.
            public void onLoginBooks(List<Book> books) {
                enqueueAddOperations(books);
                // The retry count starts at 1. More than 3 attempts stops the upload, so there are
                // at most three tries. The queue is written on the single scheduler, so the upload
                // reads it there, after those writes.
                Schedulers.single().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        uploadThenNotify(1, callback);
                    }
                });
            }
        });
    }

    /**
     * Sends the queued progress with uploadBooksToLastUser, the account that was active before the
     * switch, and answers the callback when done.
     */
    public void uploadOnSwitchAccount(final ActionCallback<Object> callback) {
        Logging.d("shelfsync", "tryUploadWhenSwitchAccount upload last user shelfBookProgress");
        uploadWithCallbackRetry(callback, 1);
    }

    /**
     * A null or empty list adds nothing.
     */
    private void enqueueAddOperations(List<Book> books) {
        if (!ListUtils.isEmpty(books)) {
            BookOperation operation;
            for (Book book : books) {
                if (!book.isThirdNovel()) {
                    operation = new BookOperation(book.getBookId(), "ADD");
                    // A book already queued may get a second entry here; buildUploadPayload keeps
                    // only the first per book, so the payload holds one record for it.
                    operationQueue.saveOperation(operation);
                }
            }
        }
    }

    /**
     * The gap is measured from lastUploadTime: 60,000 ms in debug, 3,600,000 ms otherwise. With
     * lastUploadTime 1,000,000, an event at 3,000,000 only queues, and one at 4,600,000 starts an
     * upload.
     */
    public void uploadIfDue() {
        Logging.d("shelfsync", "tryUpload");
        long curTime = DateTimeUtil.getServerTime();
        if (IflyHelper.isDebug()) {
            if (curTime - lastUploadTime >= 60000L) {
                uploadWithRetry(1);
            }
        } else {
            if (curTime - lastUploadTime >= 3600000L) {
                uploadWithRetry(1);
            }
        }
    }

    /**
     * Each attempt is posted to CommonExecutor; a non-"0000" code or a failure posts the next
     * attempt at once with the count raised by one, so attempts 1, 2 and 3 run and the fourth call
     * stops.
     */
    private void uploadWithRetry(final int retryCount) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (retryCount > 3) {
                    Logging.d("shelfsync", "上传次数超过3");
                    return;
                }
                if (operationQueue.isEmpty()) {
                    return;
                }
                List<BookOperation> operations = operationQueue.getAll();
                if (ListUtils.isEmpty(operations)) {
                    return;
                }
                // Building the payload also fills pendingOperations, so it must happen before the
                // request for the success handler to delete the sent operations.
                final String payLoad = buildUploadPayload(operations);
                if (StringUtils.isEmpty(payLoad)) {
                    Logging.d("shelfsync", "上传数据为空");
                    return;
                }
                Logging.d("shelfsync", "上传的数据为：" + payLoad);
                remoteRepository.uploadBooks(payLoad, new ActionCallback() {
                    @Override
                    public void onResponse(Object o) {

                    }

                    @Override
                    public void onRawResponse(String resp) {
                        try {
                            // A body that is not valid JSON goes to ExceptionHandler and ends this
                            // attempt without a retry.
                            JSONObject jsonObject = new JSONObject(resp);
                            String ret = jsonObject.optString("returnCode");
                            if ("0000".equals(ret)) {
                                Logging.d("shelfsync", "上传成功");
                                onUploadSuccess();
                            } else {
                                uploadWithRetry(retryCount + 1);
                            }
                        } catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        uploadWithRetry(retryCount + 1);
                    }
                });
            }
        });
    }

    /**
     * Same attempt rules as uploadWithRetry, but not posted to an executor: the first attempt runs
     * on the caller's thread. The callback gets null on success, on an empty queue and after the
     * third attempt.
     */
    private void uploadWithCallbackRetry(final ActionCallback<Object> callback, final int retryCount) {
        if (retryCount > 3) {
            callback.onResponse(null);
            return;
        }
        if (operationQueue.isEmpty()) {
            callback.onResponse(null);
            return;
        }
        List<BookOperation> operations = operationQueue.getAll();
        if (ListUtils.isEmpty(operations)) {
            callback.onResponse(null);
            return;
        }
        final String payLoad = buildUploadPayload(operations);
        Logging.d("shelfsync", "上传的数据为：" + payLoad);
        remoteRepository.uploadBooksToLastUser(payLoad, new ActionCallback() {
            @Override
            public void onResponse(Object o) {

            }

            @Override
            public void onRawResponse(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    String ret = jsonObject.optString("returnCode");
                    if ("0000".equals(ret)) {
                        // Success handling comes before the callback, so the queue deletion is
                        // started and the new upload time is stored before the caller continues.
                        onUploadSuccess();
                        callback.onResponse(null);
                    } else {
                        uploadWithCallbackRetry(callback, retryCount + 1);
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                uploadWithCallbackRetry(callback, retryCount + 1);
            }
        });
    }

    /**
     * Login path, run on Schedulers.single() by uploadOnLogin; it repeats the uploadWithRetry
     * checks but answers the callback with null at each early exit.
     */
    private void uploadThenNotify(final int retry, final ActionCallback<Object> callback) {
        if (retry > 3) {
            Logging.d("shelfsync", "上传次数超过3");
            callback.onResponse(null);
            return;
        }
        if (operationQueue.isEmpty()) {
            callback.onResponse(null);
            return;
        }
        List<BookOperation> operations = operationQueue.getAll();
        if (ListUtils.isEmpty(operations)) {
            callback.onResponse(null);
            return;
        }
        final String payLoad = buildUploadPayload(operations);
        if (StringUtils.isEmpty(payLoad)) {
            callback.onResponse(null);
            Logging.d("shelfsync", "上传数据为空");
            return;
        }
        Logging.d("shelfsync", "上传的数据为：" + payLoad);
        remoteRepository.uploadBooks(payLoad, new ActionCallback() {
            @Override
            public void onResponse(Object o) {

            }

            @Override
            public void onRawResponse(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    String ret = jsonObject.optString("returnCode");
                    if ("0000".equals(ret)) {
                        Logging.d("shelfsync", "上传成功");
                        onUploadSuccess();
                        callback.onResponse(null);
                    } else {
                        // After a failure, retries stay on this path, so the login caller is
                        // answered on every outcome except a response that cannot be parsed.
                        uploadThenNotify(retry + 1, callback);
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                uploadThenNotify(retry + 1, callback);
            }
        });
    }

    /**
     * 将书籍进度转换成字符串
     */
    private String buildUploadPayload(List<BookOperation> operations) {
        // An empty string means nothing to send, and every caller that checks the payload treats
        // it that way.
        if (ListUtils.isEmpty(operations)) {
            return "";
        }
        // 每本书只保留最早的一条操作
        List<BookOperation> readyOperations = new ArrayList<>();
        List<String> filterBookIds = new ArrayList<>();
        for (BookOperation opt : operations) {
            if (opt == null) {
                continue;
            }
            String bookId = opt.bookId;
            // Blank ids are skipped. For example, operations [A ADD, B UPDATE, A UPDATE] in list
            // order give ready operations [A ADD, B UPDATE].
            if (!StringUtils.isBlank(bookId) && !filterBookIds.contains(bookId)) {
                filterBookIds.add(bookId);
                readyOperations.add(opt);
            }
        }
        List<UploadShelfBook> uploadBooks = new ArrayList<>();
        for (BookOperation opt : readyOperations) {
            String bookId = opt.getBookId();
            Book book = BookRepository.getInstance().getBook(bookId);
            // Books missing from the local repository, or whose id does not parse as an int, are
            // skipped and not recorded in pendingOperations, so they are not among the ids deleted
            // after success.
            if (book == null || NumberUtils.parseInt(bookId, -1) == -1) {
                continue;
            }
            UploadShelfBook uploadBook;
            int type = book.getReadType();
            // Read types 1 and 3 both send the text chapter id and offset; any other type not
            // handled below is left out of the payload.
            if (type == 1) {
                uploadBook = new UploadShelfBook(NumberUtils.parseInt(bookId, -1), book.getReadTextChapterId(),
                        book.getReadTextChapterOffset(), type, DateTimeUtil.millsToTime(book.getLastReadTime()));
            } else if (type == 2) {
                // For read type 2 the listen time, the place in the chapter's audio, is the offset
                // (cast to int); the timestamp is the last read time, as for the other types.
                uploadBook = new UploadShelfBook(NumberUtils.parseInt(bookId, -1), book.getListenAudioChapterId(),
                        (int) book.getListenTime(), type, DateTimeUtil.millsToTime(book.getLastReadTime()));
            } else if (type == 3) {
                uploadBook = new UploadShelfBook(NumberUtils.parseInt(bookId, -1), book.getReadTextChapterId(),
                        book.getReadTextChapterOffset(), type, DateTimeUtil.millsToTime(book.getLastReadTime()));
            } else {
                continue;
            }
            uploadBooks.add(uploadBook);
            // Only books that made it into the payload are recorded, and a later book with the
            // same id overwrites the entry.
            pendingOperations.put(opt.bookId, opt.getOperation());
        }

        // Serialized as a JSON array of UploadShelfBook records, or an empty string when no book
        // survives the filters.
        return ListUtils.isEmpty(uploadBooks) ? "" : new Gson().toJson(uploadBooks);

    }

    /**
     * Runs only on returnCode "0000"; the stored time is what uploadIfDue measures from and what
     * the constructor reads on the next start.
     */
    private void onUploadSuccess() {
        discardSentOperations();
        lastUploadTime = DateTimeUtil.getServerTime();
        PreferenceUtils.getInstance().putLong("last_shelf_book_update_time", lastUploadTime);
        Logging.d("shelfsync", "lastUploadTime=" + lastUploadTime);
    }
}
