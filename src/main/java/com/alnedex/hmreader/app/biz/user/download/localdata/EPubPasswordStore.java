/*
 * Keeps one password entry per book id and type in the database, through the generated
 * EPubPassword DAO. On subscription, save's Observable inserts or updates the entry on RxJava's
 * single-thread scheduler and emits on the Android main thread whether it succeeded. findPassword
 * is the synchronous lookup save uses to choose between insert and update. getInstance uses
 * double-checked locking and rebuilds the instance while the DAO is missing.
 */
package com.alnedex.hmreader.app.biz.user.download.localdata;

import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.EPubPassword;
import com.alnedex.hmreader.app.bean.EPubPasswordDao;
import com.alnedex.hmreader.common.db.DaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class EPubPasswordStore {

    private static EPubPasswordStore instance;

    private EPubPasswordDao epubPasswordDao;

    public static EPubPasswordStore getInstance() {
        if (instance == null || instance.epubPasswordDao == null) {
            synchronized (EPubPasswordStore.class) {
                if (instance == null || instance.epubPasswordDao == null) {
                    instance = new EPubPasswordStore();
                }
            }
        }
        return instance;
    }

    private EPubPasswordStore() {
        DaoSession daoSession = DaoManager.getSession();
        if (daoSession != null) {
            epubPasswordDao = daoSession.getEPubPasswordDao();
        }
    }

    /**
     * Nothing is written until the Observable is subscribed. With a null entry or no DAO, it
     * returns RxUtils.createNull(false), subscribed on io and observed on main, without touching
     * the database.
     */
    public Observable<Boolean> save(final EPubPassword ePubPassword) {
        if (ePubPassword == null || epubPasswordDao == null) {
            return RxUtils.createNull(false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean result = true;
                EPubPassword dbPassword = findPassword(ePubPassword);
                if (dbPassword == null) {
                    // An insert counts as successful when the returned row id is at least 1. The
                    // update branch always reports true.
                    long dbId = epubPasswordDao.insert(ePubPassword);
                    result = dbId >= 1;
                } else {
                    // Copying the stored dbId onto the incoming object makes update overwrite the
                    // existing row.
                    ePubPassword.dbId = dbPassword.dbId;
                    epubPasswordDao.update(ePubPassword);
                }
                RxUtils.onNextAndComplete(emitter, Boolean.valueOf(result));
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks up the entry by bookId and type with unique(), so at most one match is expected.
     * Returns null for null input, a missing DAO or no match.
     */
    public EPubPassword findPassword(EPubPassword ePubPassword) {
        EPubPassword result = null;
        if (ePubPassword != null && epubPasswordDao != null) {
            result = epubPasswordDao.queryBuilder()
                    .where(
                            EPubPasswordDao.Properties.BookId.eq(ePubPassword.bookId),
                            EPubPasswordDao.Properties.Type.eq(ePubPassword.type))
                    .unique();
        }
        return result;
    }
}
