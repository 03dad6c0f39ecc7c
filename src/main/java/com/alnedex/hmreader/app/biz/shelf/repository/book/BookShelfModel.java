/*
 * Holds the shelf's network and database operations. Calls that need the signed-in user go through
 * the user module's queryNeedUserId with a QueryCallback. Its startQuery receives the user id and
 * enqueues the request, handing the caller's callback straight to it, and its onQueryError reports
 * onFailure then onFinish. Database work runs on CommonExecutor, and loading the shelf also
 * persists certain books as invisible.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.BookShelfParser;
import com.alnedex.hmreader.app.biz.converter.json.BookUpdateInfoParser;
import com.alnedex.hmreader.app.biz.shelf.domain.BookUpdateInfoWrapper;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class BookShelfModel {

    /**
     * 上传更新的云书架书籍
     */
    public void uploadBooks(final String booksJson, final ActionCallback callback) {
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                // PUT to the cloud-shelf update URL with the JSON in updBooks and the resolved
                // user id; the response goes straight to the caller's callback.
                Call call = RequestManager2.getInstance().enqueueRequest(HttpRequest.create().usePut().setUrl(UrlConfig.getCloudShelfUpdateUrl())
                        .addParam("updBooks", booksJson).addParam("userId", userId).setCallback(callback));
                return new NetworkHandler(call);
            }

            @Override
            public void onQueryError(IflyException error) {
                // A null callback is tolerated here, so failing to get a user id then goes
                // unreported.
                if (callback != null) {
                    callback.onFailure(error);
                    callback.onFinish();
                }
            }
        };
        ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
    }


    /**
     * 上传更新的云书架书籍到最近一个登录的用户
     */
    public void uploadBooksToLastUser(final String booksJson, final ActionCallback callback) {
        // Skips the user module and takes the id stored under last_user_id in preferences; the
        // returned Call is not kept, so the caller cannot cancel this upload.
        RequestManager2.getInstance().enqueueRequest(HttpRequest.create().usePut().setUrl(UrlConfig.getCloudShelfUpdateUrl())
                .addParam("updBooks", booksJson)
                .addParam("userId", PreferenceUtils.getInstance().getString("last_user_id"))
                .setCallback(callback));
    }

    /**
     * 加载书架书籍
     */
    public void loadShelfBooks(final ActionCallback<List<Book>> callback) {
        // With a null callback nothing is loaded at all, not even the visibility cleanup below.
        if (callback != null) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
            CommonExecutor.execute(new CommonExecutor.ReturnTask<List<Book>>() {
                @Override
                public List<Book> run() throws Exception {
                    return loadBooks();
                }

                public List<Book> loadBooks() throws Exception {
                    List<Book> books = BookHelper.getInstance().findAll();
                    if (books != null) {
                        List<Book> removed = new ArrayList<>();
                        for (Book book : books) {
                            // Books matching any of these tests are made invisible in the
                            // database, so BookHelper's visibility filter keeps them out of later
                            // loads, and they are dropped from this result. They are collected
                            // first and removed after the loop because removing during a for-each
                            // would throw ConcurrentModificationException.
                            if (book.isThirdNovel() || book.isVt9Book() || book.getBookSource() == 0) {
                                book.setVisibility(false);
                                BookHelper.getInstance().updateBook(book);
                                removed.add(book);
                            }
                        }
                        books.removeAll(removed);

                    }
                    // May be null, since BookHelper.findAll returns null when its query fails.
                    return books;
                }

                @Override
                public String getTaskName() {
                    return "BookShelfModel-getBooks";
                }
            }, new CommonExecutor.OnExecuteCompleteListener2<List<Book>>() {
                @Override
                public void onExecuteComplete(boolean success, List<Book> result, Throwable throwable) {
                    handleComplete(success, result, throwable);
                }

                // success and throwable are not consulted: onResponse always receives the result,
                // which may be null, and onFinish follows.
                public void handleComplete(boolean success, List<Book> books, Throwable throwable) {
                    callback.onResponse(books);
                    callback.onFinish();
                }
            });
        }
    }

    /**
     * 订阅/更新书籍
     */
    public void insertOrUpdateBooks(final List<Book> books) {
        // Each non-null book is looked up by bookId. A new one is added through BookRepository,
        // while an existing one only has its resourceType changed, and only when the incoming
        // value is 0 or more and different. E.g. stored 1 with incoming -1 keeps 1, and with
        // incoming 2 becomes 2. Any exception ends the loop quietly, leaving the remaining books
        // unprocessed.
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!ListUtils.isEmpty(books)) {
                    try {
                        for (int i = 0; i < books.size(); i++) {
                            Book book = books.get(i);
                            if (book != null) {
                                Book rawBook = BookHelper.getInstance().findByBookId(book.getBookId());
                                if (rawBook == null) {
                                    Logging.d("BookModel", "插入书籍" + book.desc());
                                    // The outcome of the add is not observed here.
                                    BookRepository.getInstance().addToShelf(book).subscribe();
                                } else {
                                    int resType = book.getResourceType();
                                    if (resType >= 0 && resType != rawBook.getResourceType()) {
                                        rawBook.setResourceType(resType);
                                        Logging.d("BookModel", "更新书籍" + book.desc());
                                        BookHelper.getInstance().updateBook(rawBook);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * 查询云书架书籍的更新信息
     */
    public CallHandler queryUpdateInfo(final ActionCallback<BookUpdateInfoWrapper> callback) {
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                // GET with BookUpdateInfoParser; the resolved user id gates the call but is not
                // added as a parameter.
                Call call = RequestManager2.getInstance().enqueueRequest(HttpRequest.create().useGet().setUrl(UrlConfig.getShelfLatestUrl()).setParser(BookUpdateInfoParser.class).setCallback(callback));
                return new NetworkHandler(call);
            }

            @Override
            public void onQueryError(IflyException error) {
                if (callback != null) {
                    callback.onFailure(error);
                    callback.onFinish();
                }
            }
        };
        return ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
    }

    /**
     * 查询用户云书架书籍列表
     */
    public CallHandler queryBooks(ActionCallback<List<Book>> callback) {
        // Does not go through the user module; the parser reads the list from the books node of
        // the response.
        Call call = RequestManager2.getInstance().enqueueRequest(HttpRequest.create().useGet().setUrl(UrlConfig.getCloudShelfBooksUrl()).setParser(BookShelfParser.class).setDataNodeName("books").setCallback(callback));
        return new NetworkHandler(call);
    }

    /**
     * 公用的post请求
     */
    public CallHandler postBookRequest(final Map<String, Object> params, final ActionCallback callback) {
        // Null params give a null handler and no callback at all, so callers must check the
        // result.
        if (params == null) {
            return null;
        } else {
            QueryCallback queryCallback = new QueryCallback() {
                @Override
                public CallHandler startQuery(String userId) {
                    // params are sent as given to the URL from getCloudShelfDeleteUrl; the user id
                    // is not added to them.
                    Call call = RequestManager2.getInstance().enqueueRequest(HttpRequest.create().usePost().setUrl(UrlConfig.getCloudShelfDeleteUrl()).setParams(params).setCallback(callback));
                    return new NetworkHandler(call);
                }

                @Override
                public void onQueryError(IflyException error) {
                    if (callback != null) {
                        callback.onFailure(error);
                        callback.onFinish();
                    }
                }
            };
            CallHandler handler = ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
            return handler;
        }
    }
}
