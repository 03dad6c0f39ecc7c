/*
 * A process-wide singleton over the WebSearchHistory DAO. Each operation is a cold Observable
 * whose database work runs on Schedulers.single(), so all queries and writes run one after another
 * on one thread. Mutating calls deliver on the main thread. Saving works as an upsert by keyword:
 * a matching record gets its time refreshed, otherwise the new record is inserted with the current
 * time. Database exceptions are caught and reported, and the stream still emits RxVoid and
 * completes, so subscribers cannot tell success from failure.
 */
package com.alnedex.hmreader.app.biz.book.search.data.repository;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.WebSearchHistory;
import com.alnedex.hmreader.app.bean.WebSearchHistoryDao;
import com.alnedex.hmreader.common.db.DaoManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryRepository {

    private static SearchHistoryRepository instance;

    /**
     * Stays null if DaoManager had no session when the repository was built.
     */
    private WebSearchHistoryDao historyDao;

    private SearchHistoryRepository() {
        DaoSession session = DaoManager.getSession();
        if (session != null) {
            historyDao = session.getWebSearchHistoryDao();
        }
    }

    /**
     * A new instance is also created when the current one has no DAO. A repository built before
     * the database session existed is therefore replaced on a later call instead of being kept.
     */
    public static SearchHistoryRepository getInstance() {
        if (instance == null || instance.historyDao == null) {
            synchronized (SearchHistoryRepository.class) {
                if (instance == null || instance.historyDao == null) {
                    instance = new SearchHistoryRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if loadAll throws, including when historyDao is null. That exception is
     * swallowed without being reported.
     */
    private List<WebSearchHistory> queryAllHistory() {
        List<WebSearchHistory> list = null;
        try {
            list = historyDao.loadAll();
        } catch (Throwable tr) {

        }
        return list;
    }

    /**
     * Always emits code 0, even when the query failed and data is null. Without observeOn,
     * downstream operators run on the single scheduler unless the caller switches threads.
     */
    public Observable<DTO<List<WebSearchHistory>>> observeAllHistory() {
        return Observable.create(new ObservableOnSubscribe<DTO<List<WebSearchHistory>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<WebSearchHistory>>> emitter) throws Exception {
                List<WebSearchHistory> list = queryAllHistory();
                DTO<List<WebSearchHistory>> dto = new DTO<>(0);
                dto.data = list;
                RxUtils.onNextAndComplete(emitter, dto);
            }
        }).subscribeOn(Schedulers.single());
    }

    public Observable<RxVoid> clearAll() {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {

                try {
                    historyDao.deleteAll();
                } catch (Throwable tr) {
                    ExceptionHandler.handle(tr);
                }
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The keyword is not checked here. Empty input is filtered by the caller before this point.
     */
    public Observable<RxVoid> saveKeyword(String keyword) {
        WebSearchHistory searchHistory = new WebSearchHistory();
        searchHistory.keyword = keyword;
        return save(searchHistory);
    }

    /**
     * Blank or null keywords are dropped. A null or empty input gives an empty list, and saveAll
     * completes that immediately without touching the database.
     */
    public Observable<RxVoid> saveKeywords(List<String> keywords) {
        List<WebSearchHistory> list = new ArrayList<>();
        if (ListUtils.isNotEmpty(keywords)) {
            for (String s : keywords) {
                if (StringUtils.isNotBlank(s)) {
                    WebSearchHistory history = new WebSearchHistory();
                    history.keyword = s;
                    list.add(history);
                }
            }
        }
        return saveAll(list);
    }

    public Observable<RxVoid> saveAll(final List<WebSearchHistory> histories) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                if (ListUtils.isEmpty(histories)) {
                    RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                } else {
                    // Each entry has its own try block, so one failing entry is reported and the
                    // rest are still saved. The query result inside the loop shadows the histories
                    // parameter, but iteration still walks the parameter list. If the list holds
                    // the same keyword twice, the second occurrence finds the row just inserted
                    // and only updates its time.
                    for (WebSearchHistory history : histories) {
                        try {
                            List<WebSearchHistory> histories = historyDao.queryBuilder()
                                    .where(WebSearchHistoryDao.Properties.Keyword.eq(history.keyword))
                                    .build().list();
                            if (ListUtils.isEmpty(histories)) {
                                history.time = System.currentTimeMillis();
                                historyDao.insert(history);
                            } else {
                                // If several rows share a keyword, only the first one returned has
                                // its time refreshed. The passed-in object is not stored in this
                                // branch.
                                WebSearchHistory existing = histories.get(0);
                                existing.time = System.currentTimeMillis();
                                historyDao.update(existing);
                            }
                        } catch(Throwable tr) {
                            ExceptionHandler.handle(tr);
                        }
                    }
                    RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
                }
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<RxVoid> save(final WebSearchHistory searchHistory) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                try {
                    List<WebSearchHistory> histories = historyDao.queryBuilder()
                            .where(WebSearchHistoryDao.Properties.Keyword.eq(searchHistory.keyword))
                            .build().list();
                    // For example, if "java" is stored with time 100 and saved again at time 500,
                    // that row is updated to 500 and no second row appears.
                    if (ListUtils.isEmpty(histories)) {
                        searchHistory.time = System.currentTimeMillis();
                        historyDao.insert(searchHistory);
                    } else {
                        WebSearchHistory history = histories.get(0);
                        history.time = System.currentTimeMillis();
                        historyDao.update(history);
                    }
                } catch(Throwable tr) {
                    ExceptionHandler.handle(tr);
                }
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletion goes through the DAO with the given entity. A failure is only reported, and the
     * stream completes normally.
     */
    public Observable<RxVoid> delete(final WebSearchHistory searchHistory) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {

                try {
                    historyDao.delete(searchHistory);
                } catch (Throwable tr) {
                    ExceptionHandler.handle(tr);
                }
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
