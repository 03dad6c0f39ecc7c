/*
 * Stores locally imported background audio records through a generated DAO, shared as one lazily
 * built instance. Each operation returns a cold Observable that emits a single DTO and completes.
 * Most of these run the database work on one shared background thread and deliver results on the
 * Android main thread. Every write also bumps modifyCount, so callers can compare a saved count to
 * notice changes.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.local;


import io.reactivex.schedulers.Schedulers;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.base.BaseDbOperator;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.LocalBackAudioItem;
import com.alnedex.hmreader.app.bean.LocalBackAudioItemDao;
import com.alnedex.hmreader.common.db.DaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class LocalBackAudioRepository extends BaseDbOperator<LocalBackAudioItem> {

    private LocalBackAudioItemDao dao;
    private static LocalBackAudioRepository instance;

    // Incremented on every write so callers can tell the stored list has changed
    private int modifyCount = 1;

    /**
     * If DaoManager has no session yet, dao stays null and the database methods cannot run.
     */
    private LocalBackAudioRepository(){
        DaoSession session = DaoManager.getSession();
        if (session != null){
            dao = session.getLocalBackAudioItemDao();
        }
    }

    public static LocalBackAudioRepository getInstance(){
        // The instance is rebuilt whenever its dao is null, so a call made after the session opens
        // replaces an instance created too early. The second check inside the lock stops two
        // threads from both rebuilding it.
        if (instance == null || instance.dao == null){
            synchronized (LocalBackAudioRepository.class){
                if (instance == null || instance.dao == null){
                    instance = new LocalBackAudioRepository();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<DTO<Boolean>> exists(final LocalBackAudioItem item){
        return Observable.create(new ObservableOnSubscribe<DTO<Boolean>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<Boolean>> e) throws Exception {
                boolean isExists = dao.queryBuilder().where(LocalBackAudioItemDao.Properties.Path.eq(item.path)).count() > 0;
                DTO<Boolean> dto = new DTO<>();
                dto.data = isExists;
                RxUtils.onNextAndComplete(e, dto);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }



    @Override
    public Observable<DTO<LocalBackAudioItem>> insert(final LocalBackAudioItem item){
        return Observable.create(new ObservableOnSubscribe<DTO<LocalBackAudioItem>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<LocalBackAudioItem>> e) throws Exception {
                DTO<LocalBackAudioItem> dto = new DTO<>();
                dao.insertOrReplace(item);
                dto.data = item;
                modifyCount++;
                RxUtils.onNextAndComplete(e, dto);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other operations, no schedulers are set here, so the delete runs and emits on
     * whichever thread subscribes. It always reports true once dao.delete returns.
     */
    public Observable<DTO<Boolean>> delete(final LocalBackAudioItem item){
        return Observable.create(new ObservableOnSubscribe<DTO<Boolean>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<Boolean>> e) throws Exception {
                dao.delete(item);
                DTO<Boolean> dto = new DTO<>();
                dto.data = true;
                modifyCount++;
                RxUtils.onNextAndComplete(e, dto);
            }
        });
    }

    @Override
    public Observable<DTO<LocalBackAudioItem>> update(final LocalBackAudioItem item){
        return Observable.create(new ObservableOnSubscribe<DTO<LocalBackAudioItem>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<LocalBackAudioItem>> e) throws Exception {
                dao.update(item);
                DTO<LocalBackAudioItem> dto = new DTO<>();
                dto.data = item;
                modifyCount++;
                RxUtils.onNextAndComplete(e, dto);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Emits every stored record, newest InsertTime first.
     */
    public Observable<DTO<List<LocalBackAudioItem>>> loadAll(){
        return Observable.create(new ObservableOnSubscribe<DTO<List<LocalBackAudioItem>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<LocalBackAudioItem>>> e) throws Exception {
                List<LocalBackAudioItem> bookshelfBooks = dao.queryBuilder()
                        .orderDesc(LocalBackAudioItemDao.Properties.InsertTime)
                        .list();
                DTO<List<LocalBackAudioItem>> dto = new DTO<>();
                dto.data = bookshelfBooks;
                RxUtils.onNextAndComplete(e, dto);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Returns the first record with this id, or null. Any exception from the query, including one
     * from a null dao, is swallowed and also gives null.
     */
    public LocalBackAudioItem findById(String id){
        try {
            return ListUtils.getItem(dao.queryBuilder().where(LocalBackAudioItemDao.Properties.Id.eq(id)).list(), 0);
        } catch (Exception e){
        }
        return null;
    }

    /**
     * Same lookup as findById, matched on Path instead.
     */
    public LocalBackAudioItem findByPath(String path){
        try {
            return ListUtils.getItem(dao.queryBuilder().where(LocalBackAudioItemDao.Properties.Path.eq(path)).list(), 0);
        } catch (Exception e){
        }
        return null;
    }

    /**
     * The count starts at 1 and grows by one per write. For example, after one insert and one
     * delete it reads 3.
     */
    public int getModifyCount() {
        return modifyCount;
    }
}
