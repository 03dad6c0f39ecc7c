/*
 * Stores VoiceTrainTask rows through a lazily built singleton DAO and ties them to their
 * sub-tasks, whose rows point back through mGroupId to the task's row id. Inserting a task writes
 * the task first, then writes each sub-task through VoiceTrainSubTaskStore. Reading all tasks
 * reattaches sub-tasks by that group id. All work runs on the io scheduler when the returned
 * Observable is subscribed, and one DTO is emitted on the Android main thread.
 */
package com.alnedex.hmreader.app.biz.keepvoice.store;

import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.base.BaseDbOperator;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.VoiceTrainTaskDao;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainSubTask;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.common.db.DaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 训练任务
 */
public class VoiceTrainTaskStore extends BaseDbOperator {
    /**
     * Null when DaoManager had no session at construction; getInstance rebuilds the instance in
     * that case.
     */
    private VoiceTrainTaskDao dao;

    // 单例
    private static VoiceTrainTaskStore instance;

    private VoiceTrainTaskStore() {
        DaoSession session = DaoManager.getSession();
        if (session != null) {
            dao = session.getVoiceTrainTaskDao();
        }
    }

    public static VoiceTrainTaskStore getInstance() {
        if (instance == null || instance.dao == null) {
            synchronized (VoiceTrainTaskStore.class) {
                if (instance == null || instance.dao == null) {
                    instance = new VoiceTrainTaskStore();
                }
            }
        }

        return instance;
    }

    /**
     * The overrides adapt BaseDbOperator's untyped calls by casting, so a non-VoiceTrainTask
     * argument throws ClassCastException; exists is answered by the batch-id check.
     */
    @Override
    protected Observable insert(Object obj) {
        return insertTask((VoiceTrainTask) obj);
    }

    @Override
    public Observable update(Object obj) {
        return updateTask((VoiceTrainTask) obj);
    }

    @Override
    public Observable exists(Object obj) {
        return hasBatch((VoiceTrainTask) obj);
    }


    /**
     * 判断TrainTask是否已存在
     */
    public Observable<DTO<Boolean>> hasBatch(VoiceTrainTask t) {
        final VoiceTrainTask trainTask = t;
        return Observable.create(new ObservableOnSubscribe<DTO<Boolean>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<Boolean>> subscriber) throws Exception {

                boolean has;
                // A task with no batch id is reported as absent without querying, so it never
                // matches an existing row.
                if (trainTask.mBatchId == null) {
                    has = false;
                } else {
                    // Matches on mBatchId only, so a second task carrying a batch id that is
                    // already stored reports true.
                    has = dao.queryBuilder().where(VoiceTrainTaskDao.Properties.MBatchId.eq(trainTask.mBatchId)).count() > 0;
                }

                DTO<Boolean> dto = new DTO<>();
                dto.data = has;
                RxUtils.onNextAndComplete(subscriber, dto);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 插入一条TrainTask及其子任务
     */
    protected Observable<DTO<VoiceTrainTask>> insertTask(VoiceTrainTask t) {
        final VoiceTrainTask trainTask = t;
        return Observable.create(new ObservableOnSubscribe<DTO<VoiceTrainTask>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<VoiceTrainTask>> subscriber) throws Exception {
                // The new row id becomes both the task's mId and the group id stamped on each
                // sub-task, so the task must be inserted first.
                long groupId = dao.insert(trainTask);
                trainTask.mId = groupId;
                // mSubTasks must be non-null. The loop and each sub-task insert run outside any
                // shared transaction, so an exception partway leaves the task and earlier
                // sub-tasks stored.
                for (VoiceTrainSubTask subTask : trainTask.mSubTasks) {
                    subTask.mGroupId = groupId;
                    VoiceTrainSubTaskStore.getInstance().insertSubTaskSync(subTask);
                }

                DTO<VoiceTrainTask> dto = new DTO<>();
                dto.data = trainTask;
                RxUtils.onNextAndComplete(subscriber, dto);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改一条TrainTask
     */
    public Observable<DTO<VoiceTrainTask>> updateTask(VoiceTrainTask t) {
        final VoiceTrainTask trainTask = t;
        return Observable.create(new ObservableOnSubscribe<DTO<VoiceTrainTask>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<VoiceTrainTask>> subscriber) throws Exception {

                // Only the task row is written; its sub-tasks are not updated here.
                dao.update(trainTask);

                DTO<VoiceTrainTask> dto = new DTO<>();
                dto.data = trainTask;
                RxUtils.onNextAndComplete(subscriber, dto);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DTO<List<VoiceTrainTask>>> getAllTasks() {
        return Observable.create(new ObservableOnSubscribe<DTO<List<VoiceTrainTask>>>() {

            @Override
            public void subscribe(ObservableEmitter<DTO<List<VoiceTrainTask>>> t) throws Exception {
                // Newest first by MCreateTime; each task then costs one extra sub-task query, run
                // synchronously on this io thread.
                List<VoiceTrainTask> list = dao.queryBuilder().orderDesc(VoiceTrainTaskDao.Properties.MCreateTime).list();
                for (VoiceTrainTask groupTask : list) {
                    // Overwrites any mSubTasks already on the loaded object with the rows whose
                    // mGroupId equals the task's mId.
                    groupTask.mSubTasks = VoiceTrainSubTaskStore.getInstance().getSubTasksByGroupId(groupTask.mId);
                }

                DTO<List<VoiceTrainTask>> dto = new DTO<>();
                dto.data = list;
                RxUtils.onNextAndComplete(t, dto);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
