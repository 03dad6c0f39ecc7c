/*
 * Wraps the greenDAO BackAudio table in RxJava Observables whose database work runs at
 * subscription. insertAll, queryAll and clearAll run on the single-thread scheduler, so their work
 * happens one at a time in subscription order, and they deliver on the main thread. When no DAO
 * session is available, each operation returns RxUtils.createNull with an empty DTO instead of
 * touching the database.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.local;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.BackAudio;
import com.alnedex.hmreader.app.bean.BackAudioDao;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.common.db.DaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RxBackAudioDao {

    private static RxBackAudioDao instance;
    private BackAudioDao dao;

    /**
     * A new instance is built while dao is null, so a call made after DaoManager's session becomes
     * available gets a working DAO. The recheck inside the lock stops two threads from both
     * building one.
     */
    public static RxBackAudioDao getInstance() {
        if (instance == null || instance.dao == null) {
            synchronized (RxBackAudioDao.class) {
                if (instance == null || instance.dao == null) {
                    instance = new RxBackAudioDao();
                }
            }
        }
        return instance;
    }

    private RxBackAudioDao() {
        DaoSession session = DaoManager.getSession();
        // A null session leaves dao null, and every operation checks for that before querying.
        if (session != null) {
            dao = session.getBackAudioDao();
        }
    }

    public Observable<DTO<RxVoid>> insertAll(final List<BackAudio> backAudios) {
        // A null list also takes the fallback path. insertInTx writes all rows in one transaction.
        if (backAudios != null && dao != null) {
            return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<RxVoid>> emitter) throws Exception {
                    Logging.d("RxBackAudioHelper", "subscribe: insert list: " + backAudios);
                    dao.insertInTx(backAudios);
                    RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
                }
            }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
        } else {
            return RxUtils.createNull(new DTO<RxVoid>()).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    public Observable<DTO<List<BackAudio>>> queryAll() {
        if (dao == null) {
            // Unlike the fallbacks in insertAll and clearAll, this one sets no schedulers.
            return RxUtils.createNull(new DTO<List<BackAudio>>());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<List<BackAudio>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<BackAudio>>> emitter) throws Exception {
                List<BackAudio> backAudioList = dao.queryBuilder().list();
                Logging.d("RxBackAudioHelper", "queryAll: backAudioList=" + backAudioList);
                // A null result is replaced by an empty list, so subscribers always receive
                // non-null data.
                if (backAudioList == null) {
                    backAudioList = new ArrayList<>();
                }
                DTO<List<BackAudio>> dto = new DTO<>();
                dto.setData(backAudioList);
                RxUtils.onNextAndComplete(emitter, dto);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DTO<RxVoid>> clearAll() {
        if (dao == null) {
            return RxUtils.createNull(new DTO<RxVoid>()).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<RxVoid>> emitter) throws Exception {
                Logging.d("RxBackAudioHelper", "subscribe: clearAll: ");
                // Deletes every row in the table.
                dao.deleteAll();
                RxUtils.onNextAndComplete(emitter, new DTO<RxVoid>());
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DTO<BackAudio>> queryById(final long id) {
        if (dao == null) {
            return RxUtils.createNull(new DTO<BackAudio>());
        }
        // No subscribeOn or observeOn is applied, so the query runs on whichever thread
        // subscribes.
        return Observable.create(new ObservableOnSubscribe<DTO<BackAudio>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<BackAudio>> emitter) throws Exception {
                BackAudio backAudio = dao.queryBuilder()
                        .where(BackAudioDao.Properties.BaId.eq(id))
                        .unique();
                RxUtils.onNextAndComplete(emitter, new DTO<BackAudio>().setData(backAudio));
            }
        });
    }

}
