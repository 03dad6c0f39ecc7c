/*
 * Reads and writes purchase records per book, chapter and user through a lazily obtained static
 * DAO. Results are wrapped in a DTO that carries a numeric code, optional data, any exception and
 * a tag supplied by the caller. Both Observable methods do their work on the single scheduler and
 * deliver on the Android main thread. In their create-based paths, any Exception is caught and
 * emitted as a DTO built with code 4. queryPurchaseRecord is synchronous, and savePurchaseRecord
 * reuses it to choose between update and insert.
 */
package com.alnedex.hmreader.app.biz.user.pay.order;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfoDao;
import com.alnedex.hmreader.common.db.DaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Description 购买记录的数据库读写
 */
public class PurchaseRecordManager2 {
    /**
     * Cached once obtained; stays null while DaoManager has no session, so getDao retries on every
     * call until a session exists.
     */
    private static PurchaseRecordInfoDao purchaseRecordInfoDao;

    /**
     * Throws a RuntimeException prefixed with the caller's label when no session exists. The
     * Observable methods turn that exception into a DTO with code 4, while queryPurchaseRecord
     * lets it propagate to its caller.
     */
    private static PurchaseRecordInfoDao getDao(String method) {
        if (purchaseRecordInfoDao == null) {
            synchronized (PurchaseRecordManager2.class) {
                if (purchaseRecordInfoDao == null) {
                    DaoSession daoSession = DaoManager.getSession();
                    if (daoSession != null) {
                        purchaseRecordInfoDao = daoSession.getPurchaseRecordInfoDao();
                    }
                }
            }
        }
        if (purchaseRecordInfoDao == null) {
            throw new RuntimeException(method + ": dao is null");
        }
        return purchaseRecordInfoDao;
    }

    /**
     * A null record gets a DTO built with code 0 and the tag, through RxUtils.createNull, on the
     * same schedulers. Otherwise the method upserts: a row with the same book, chapter and userId
     * gets its id copied onto the record and is updated, else the record is inserted. userId only
     * selects the match; the record is stored with the fields it already carries.
     */
    public static Observable<DTO<RxVoid>> savePurchaseRecord(final PurchaseRecordInfo recordInfo, final String userId, final Object tag) {
        if (recordInfo == null) {
            return RxUtils.createNull(new DTO<RxVoid>(0).setTag(tag)).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
        }
        return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<RxVoid>> e) throws Exception {
                try {
                    PurchaseRecordInfoDao dao = getDao("insertOrUpdate");
                    PurchaseRecordInfo dbData = queryPurchaseRecord(recordInfo.getBookId(), recordInfo.getChapterId(), userId);
                    if (dbData != null) {
                        recordInfo.setId(dbData.getId());
                        dao.update(recordInfo);
                    } else {
                        dao.insert(recordInfo);
                    }
                    RxUtils.onNextAndComplete(e, new DTO<RxVoid>(0).setTag(tag));
                } catch (Exception ex) {
                    // Errors, including a missing DAO, arrive as onNext with code 4 and the
                    // exception, so subscribers must inspect the DTO rather than rely on onError.
                    RxUtils.onNextAndComplete(e, new DTO<RxVoid>(4).setExp(ex).setTag(tag));
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns every record for the book and user; the DAO's list goes into the DTO with code 0,
     * even when it is empty.
     */
    public static Observable<DTO<List<PurchaseRecordInfo>>> queryPurchaseRecords(final String bookId, final String userId, final Object tag) {
        return Observable.create(new ObservableOnSubscribe<DTO<List<PurchaseRecordInfo>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<PurchaseRecordInfo>>> e) throws Exception {
                try {
                    PurchaseRecordInfoDao dao = getDao("query");
                    List<PurchaseRecordInfo> list = dao.queryBuilder()
                            .where(PurchaseRecordInfoDao.Properties.BookId.eq(bookId), PurchaseRecordInfoDao.Properties.UserId.eq(userId))
                            .list();
                    RxUtils.onNextAndComplete(e, new DTO<List<PurchaseRecordInfo>>(0)
                            .setData(list)
                            .setTag(tag));
                } catch (Exception ex) {
                    RxUtils.onNextAndComplete(e, new DTO<List<PurchaseRecordInfo>>(4).setExp(ex).setTag(tag));
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询单条购买记录
     *
     * @param bookId    bookId
     * @param chapterId chapterId
     * @param userId    userId
     */
    public static PurchaseRecordInfo queryPurchaseRecord(String bookId, String chapterId, String userId) throws RuntimeException {
        PurchaseRecordInfoDao dao = getDao("doQuery");
        List<PurchaseRecordInfo> resultSet = dao.queryBuilder()
                .where(PurchaseRecordInfoDao.Properties.BookId.eq(bookId), PurchaseRecordInfoDao.Properties.ChapterId.eq(chapterId),
                        PurchaseRecordInfoDao.Properties.UserId.eq(userId))
                .list();
        // Only the first matching row is used; any further duplicates for the same book, chapter
        // and user are ignored.
        return ListUtils.getItem(resultSet, 0);
    }

}
