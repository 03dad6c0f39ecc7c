/*
 * Reads and writes VoiceTrainSubTask rows through one generated DAO held by a lazily built
 * singleton. The asynchronous methods return Observables that do their database work on the io
 * scheduler only when subscribed, then emit one DTO on the Android main thread. The List-returning
 * getters and insertSubTaskSync run on the caller's thread instead. The BaseDbOperator overrides
 * forward to the typed methods, and VoiceTrainTaskStore uses insertSubTaskSync and
 * getSubTasksByGroupId while handling whole tasks.
 */
package com.alnedex.hmreader.app.biz.keepvoice.store;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.base.BaseDbOperator;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.VoiceTrainSubTaskDao;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainSubTask;
import com.alnedex.hmreader.common.db.DaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 子任务
 */
public class VoiceTrainSubTaskStore extends BaseDbOperator {
    /**
     * Stays null if DaoManager had no session when the instance was built; every method here
     * dereferences it and would then throw NullPointerException.
     */
    private VoiceTrainSubTaskDao dao;

    // 单例
    private static VoiceTrainSubTaskStore instance;

    private VoiceTrainSubTaskStore() {
        DaoSession session = DaoManager.getSession();
        if (session != null) {
            dao = session.getVoiceTrainSubTaskDao();
        }
    }

    public static VoiceTrainSubTaskStore getInstance() {
        // An instance whose dao is null is replaced, so a call made after the session becomes
        // available retries the lookup.
        if (instance == null || instance.dao == null) {
            // The lock is VoiceTrainTaskStore.class, the same monitor that
            // VoiceTrainTaskStore.getInstance uses, so the two singletons are never built at the
            // same time.
            synchronized (VoiceTrainTaskStore.class) {
                if (instance == null || instance.dao == null) {
                    instance = new VoiceTrainSubTaskStore();
                }
            }
        }
        return instance;
    }

    /**
     * Each override casts its argument, so an object of another type fails with
     * ClassCastException.
     */
    @Override
    protected Observable insert(Object obj) {
        return insertSubTask((VoiceTrainSubTask) obj);
    }

    @Override
    public Observable update(Object obj) {
        return updateSubTask((VoiceTrainSubTask) obj);
    }

    @Override
    public Observable exists(Object obj) {
        return hasSubTask((VoiceTrainSubTask) obj);
    }


    /**
     * 判断SubTask是否已存在
     */
    public Observable<DTO<Boolean>> hasSubTask(VoiceTrainSubTask task) {
        final VoiceTrainSubTask subTask = task;
        return Observable.create(new ObservableOnSubscribe<DTO<Boolean>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<Boolean>> subscriber) throws Exception {
                // Existence is decided by mTaskId alone; any row with that task id counts,
                // whatever its group.
                boolean has = dao.queryBuilder().where(VoiceTrainSubTaskDao.Properties.MTaskId.eq(subTask.mTaskId)).count() > 0;

                DTO<Boolean> dto = new DTO<>();
                dto.data = has;
                RxUtils.onNextAndComplete(subscriber, dto);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 插入一条SubTask
     */
    protected Observable<DTO<VoiceTrainSubTask>> insertSubTask(VoiceTrainSubTask task) {
        final VoiceTrainSubTask VoiceTrainSubTask = task;
        return Observable.create(new ObservableOnSubscribe<DTO<VoiceTrainSubTask>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<VoiceTrainSubTask>> subscriber) throws Exception {
                // The row id returned by insert is written back into mId, so the emitted object
                // can be updated or referenced later.
                long id = dao.insert(VoiceTrainSubTask);
                VoiceTrainSubTask.mId = id;

                DTO<VoiceTrainSubTask> dto = new DTO<>();
                dto.data = VoiceTrainSubTask;

                RxUtils.onNextAndComplete(subscriber, dto);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改一条SubTask
     */
    public Observable<DTO<VoiceTrainSubTask>> updateSubTask(VoiceTrainSubTask task) {
        final VoiceTrainSubTask VoiceTrainSubTask = task;
        return Observable.create(new ObservableOnSubscribe<DTO<VoiceTrainSubTask>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<VoiceTrainSubTask>> subscriber) throws Exception {

                dao.update(VoiceTrainSubTask);

                DTO<VoiceTrainSubTask> dto = new DTO<>();
                dto.data = VoiceTrainSubTask;
                RxUtils.onNextAndComplete(subscriber, dto);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs its query on the calling thread; groupId is the parent VoiceTrainTask's mId.
     */
    public List<VoiceTrainSubTask> getSubTasksByGroupId(Long groupId) {
        return dao.queryBuilder().where(VoiceTrainSubTaskDao.Properties.MGroupId.eq(groupId)).list();
    }

    public List<VoiceTrainSubTask> getSubTasksByTaskId(String taskId) {
        return dao.queryBuilder().where(VoiceTrainSubTaskDao.Properties.MTaskId.eq(taskId)).list();
    }


    /**
     * Blocking insert on the caller's thread; VoiceTrainTaskStore.insertTask calls it from inside
     * its own io-scheduled subscription.
     */
    public long insertSubTaskSync(VoiceTrainSubTask task) {
        long id = dao.insert(task);
        task.mId = id;
        Logging.d("voicetrain", "插入子任务：" + task.toString());
        return id;
    }

    public Observable<DTO<Boolean>> deleteSubTasksByTaskId(String taskId) {
        final String task_id = taskId;
        return Observable.create(new ObservableOnSubscribe<DTO<Boolean>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<Boolean>> subscriber) throws Exception {
                // Reuses the synchronous query, which here already runs on the io thread.
                List<VoiceTrainSubTask> list = getSubTasksByTaskId(task_id);
                // Deletes all matches in one transaction; when none match, nothing is deleted and
                // the result is still true.
                if (ListUtils.isNotEmpty(list)) {
                    dao.deleteInTx(list);
                }
                DTO<Boolean> dto = new DTO<>();
                dto.data = true;
                RxUtils.onNextAndComplete(subscriber, dto);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
