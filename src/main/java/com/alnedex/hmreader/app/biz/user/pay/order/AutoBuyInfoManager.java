/*
 * Stores per-book auto-buy settings for the signed-in user in a DAO table and exposes each read or
 * write as an RxJava Observable that does its work on the single scheduler and delivers on the
 * Android main thread. A lazily built singleton holds the DAO, and every database step inside
 * these Observables synchronizes on that instance. Lookups match on the user id that the user
 * module reports when the query runs. Saving is an upsert keyed by user and book. Listing all
 * entries also filters out entries whose book fails the source checks. Nothing touches the
 * database until an Observable is subscribed.
 */
package com.alnedex.hmreader.app.biz.user.pay.order;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxNoResultException;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.AutoBuyInfoDao;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookRepository;
import com.alnedex.hmreader.common.db.DaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 自动购买信息管理器
 */
public class AutoBuyInfoManager {
    /**
     * Singleton that getInstance replaces whenever it has no DAO, so a session that was
     * unavailable earlier is picked up on a later call.
     */
    private static AutoBuyInfoManager instance;
    /**
     * Null when DaoManager had no session at construction; each use below either checks for null
     * or is reached only after such a check.
     */
    private AutoBuyInfoDao autoBuyInfoDao;
    public final String tag = getClass().getSimpleName();

    private AutoBuyInfoManager() {
        if (DaoManager.getSession() != null) {
            autoBuyInfoDao = DaoManager.getSession().getAutoBuyInfoDao();
        }
    }

    /**
     * Double-checked creation builds a new manager when none exists and also when the current one
     * has a null DAO, so each call retries getting the session until one is available.
     */
    public static AutoBuyInfoManager getInstance() {
        if (instance == null || instance.autoBuyInfoDao == null) {
            synchronized (AutoBuyInfoManager.class) {
                if (instance == null || instance.autoBuyInfoDao == null) {
                    instance = new AutoBuyInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null, not an Observable, when the info or its book id is missing, so callers must
     * check before subscribing. Otherwise it looks up the existing row for the current user and
     * book. If a row is found, its id and user id are copied onto the passed object before the
     * update, so the stored row is overwritten rather than duplicated. If none is found, the
     * object is inserted.
     */
    public Observable<RxVoid> saveAutoBuyInfo(final AutoBuyInfo autoBuyInfo) {
        if (autoBuyInfo == null || StringUtils.isBlank(autoBuyInfo.getBookId())) {
            return null;
        }
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> e) throws Exception {
                long startTime = System.currentTimeMillis();
                try {
                    // Holding the manager lock across both the lookup and the write keeps another
                    // subscription from inserting the same book between these two steps.
                    synchronized (AutoBuyInfoManager.this) {
                        AutoBuyInfo dbResult = queryAutoBuyInfo(autoBuyInfo.getBookId());
                        if (dbResult == null) {
                            insertAutoBuyInfo(autoBuyInfo);
                        } else {
                            autoBuyInfo.setId(dbResult.getId());
                            autoBuyInfo.setUserId(dbResult.getUserId());
                            autoBuyInfoDao.update(autoBuyInfo);
                        }
                    }
                    RxUtils.onNextAndComplete(e, RxVoid.getInstance());
                } catch (Exception ex) {
                    // DAO failures reach the subscriber through onError; the finally block logs
                    // the elapsed time on both paths.
                    RxUtils.onError(e, ex);
                } finally {
                    long endTime = System.currentTimeMillis();
                    Logging.d(tag, "do insert cost : " + (endTime - startTime) + " ms ");
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs only under the manager lock, from saveAutoBuyInfo; it does nothing when the DAO is
     * absent.
     */
    private void insertAutoBuyInfo(AutoBuyInfo autoBuyInfo) {
        long insertStartTime = System.currentTimeMillis();
        if (autoBuyInfoDao != null && autoBuyInfo != null) {
            // A blank user id is replaced with the current user's id, so that queryAutoBuyInfo,
            // which filters by user, can find the row later.
            if (TextUtils.isEmpty(autoBuyInfo.getUserId())) {
                autoBuyInfo.setUserId(getCurrentUserId());
            }
            // The returned row id is only logged.
            long l = autoBuyInfoDao.insert(autoBuyInfo);
            Log.d("xxx", "rowid = " + l);
        }
        long insertEndTime = System.currentTimeMillis();
        Logging.d(tag, "do insert cost : " + (insertEndTime - insertStartTime) + " ms ");
    }


    /**
     * Emits false for a blank book id without touching the database. Otherwise it passes the
     * looked-up row to AutoBuyInfo.isAutoBuy. That row is null when there is no DAO, no current
     * user id or no matching row.
     */
    public Observable<Boolean> isAutoBuy(final String bookId) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                synchronized (AutoBuyInfoManager.this) {
                    if (StringUtils.isBlank(bookId)) {
                        RxUtils.onNextAndComplete(e, false);
                    }else{
                        RxUtils.onNextAndComplete(e, AutoBuyInfo.isAutoBuy(queryAutoBuyInfo(bookId)));
                    }
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the first row that matches both the current user and the book, or null when the DAO
     * is missing, the user id is null or nothing matches. Extra matches are only logged. Callers
     * hold the manager lock.
     */
    private AutoBuyInfo queryAutoBuyInfo(String bookId) {
        AutoBuyInfo autoBuyInfo = null;
        if (autoBuyInfoDao != null && getCurrentUserId() != null) {
            List<AutoBuyInfo> list = autoBuyInfoDao.queryBuilder().where(AutoBuyInfoDao.Properties.UserId.eq(getCurrentUserId()), AutoBuyInfoDao.Properties.BookId.eq(bookId)).list();
            if (ListUtils.isNotEmpty(list)) {
                autoBuyInfo = list.get(0);
                if (list.size() > 1) {
                    Logging.d(tag, "AutoBuyInfo表:有逻辑错误, 针对bookId" + bookId + ", 有" + list.size() + "条记录");
                }
            }
        }
        return autoBuyInfo;
    }

    /**
     * Unlike isAutoBuy, a missing row is reported as onError with a plain Exception rather than as
     * an emission, so subscribers must treat the error path as "not found".
     */
    public Observable<AutoBuyInfo> getAutoBuyInfo(final String bookId) {
        return Observable.create(new ObservableOnSubscribe<AutoBuyInfo>() {
            @Override
            public void subscribe(ObservableEmitter<AutoBuyInfo> e) throws Exception {
                long startTime = System.currentTimeMillis();
                try {
                    AutoBuyInfo autoBuyInfo;
                    synchronized (AutoBuyInfoManager.this) {
                        autoBuyInfo = queryAutoBuyInfo(bookId);
                    }
                    if (autoBuyInfo == null) {
                        RxUtils.onError(e, new Exception("Can not find it"));
                    } else {
                        RxUtils.onNextAndComplete(e, autoBuyInfo);
                    }
                } finally {
                    long endTime = System.currentTimeMillis();
                    Logging.d(tag, "do query cost : " + (endTime - startTime) + " ms ");
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取所有的自动购买信息
     *
     * @return observable
     */
    public Observable<List<AutoBuyInfo>> getAllAutoBuyInfos() {
        // Loads every row for the current user and keeps only those that pass the book check
        // below. A missing DAO, no rows, or rows that were all filtered out are signalled as
        // onError with RxNoResultException, never as an empty list.
        return Observable.create(new ObservableOnSubscribe<List<AutoBuyInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AutoBuyInfo>> e) throws Exception {
                long startTime = System.currentTimeMillis();
                List<AutoBuyInfo> autoBuyInfos = null;
                try {
                    synchronized (AutoBuyInfoManager.this) {
                        if (autoBuyInfoDao != null) {
                            autoBuyInfos = autoBuyInfoDao.queryBuilder().where(AutoBuyInfoDao.Properties.UserId.eq(getCurrentUserId())).list();
                            if (autoBuyInfos != null) {
                                List<AutoBuyInfo> invalidAutoBuyInfos = new ArrayList<>();
                                for (AutoBuyInfo autoBuyInfo : autoBuyInfos) {
                                    // The book is looked up in BookRepository by id; a book that
                                    // isn't found there counts as invalid.
                                    Book book = BookRepository.getInstance().getBook(autoBuyInfo.getBookId());
                                    //只保留非VT9书、非第三方小说且bookSource不为0的书
                                    if (!(book != null && !book.isVt9Book() && !book.isThirdNovel() && book.getBookSource() != 0)) {
                                        invalidAutoBuyInfos.add(autoBuyInfo);
                                        deleteAutoBuyInfo(autoBuyInfo);
                                    }
                                }
                                // Removal waits until after the loop because removing from
                                // autoBuyInfos inside the for-each would throw
                                // ConcurrentModificationException.
                                autoBuyInfos.removeAll(invalidAutoBuyInfos);
                            }
                        }
                    }
                    // Covers both a null list, when there is no DAO, and a list that filtering
                    // emptied.
                    if (ListUtils.isEmpty(autoBuyInfos)) {
                        RxUtils.onError(e, RxNoResultException.getInstance());
                    } else {
                        RxUtils.onNextAndComplete(e, autoBuyInfos);
                    }
                } finally {
                    long endTime = System.currentTimeMillis();
                    Logging.d(tag, "do query cost : " + (endTime - startTime) + " ms ");
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes the given entity under the manager lock. It still completes with RxVoid when there
     * is no DAO, so completion does not prove a row was removed.
     */
    public Observable<RxVoid> deleteAutoBuyInfo(final AutoBuyInfo autoBuyInfo) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> e) throws Exception {
                long startTime = System.currentTimeMillis();
                try {
                    synchronized (AutoBuyInfoManager.this) {
                        if (autoBuyInfoDao != null) {
                            autoBuyInfoDao.delete(autoBuyInfo);
                        }
                    }
                    RxUtils.onNextAndComplete(e, RxVoid.getInstance());
                } finally {
                    long endTime = System.currentTimeMillis();
                    Logging.d(tag, "do delete cost :" + (endTime - startTime) + " ms ");
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Removes every row for this book and the current user in one transaction, so duplicates that
     * queryAutoBuyInfo only logs are cleared as well. With no DAO or no match it still completes
     * with RxVoid.
     */
    public Observable<RxVoid> deleteAutoBuyInfoByBookId(final String bookId) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> e) throws Exception {
                long startTime = System.currentTimeMillis();
                try {
                    synchronized (AutoBuyInfoManager.this) {
                        if (autoBuyInfoDao != null) {
                            List<AutoBuyInfo> list = autoBuyInfoDao.queryBuilder()
                                    .where(AutoBuyInfoDao.Properties.BookId.eq(bookId), AutoBuyInfoDao.Properties.UserId.eq(getCurrentUserId()))
                                    .list();
                            if (list != null && list.size() > 0) {
                                autoBuyInfoDao.deleteInTx(list);
                            }
                            if (list != null && list.size() > 1) {
                                Log.d(tag, "AutoBuyInfo表:有逻辑错误, 针对bookId" + bookId + ", 有" + list.size() + "条记录");
                            }
                        }
                    }
                    RxUtils.onNextAndComplete(e, RxVoid.getInstance());
                } finally {
                    long endTime = System.currentTimeMillis();
                    Logging.d(tag, "do delete cost :" + (endTime - startTime) + " ms ");
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Read on each call rather than cached, so every query follows the user who is signed in when
     * the Observable runs.
     */
    private String getCurrentUserId() {
        return ModuleRegistry.getUserModule().getUserId();
    }

}
