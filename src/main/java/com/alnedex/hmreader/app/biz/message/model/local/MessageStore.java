/*
 * Caches server messages in a greenDAO MessageDao and splits them into the two types by scene:
 * activity messages are those whose scene equals SCENE_OPP_ACT, and remind messages are all
 * others. The singleton can insert one message, list a type or fetch its newest message ordered by
 * sendTime, and delete every message of a type. MessageListLoader chains the delete and the
 * inserts to replace a type's cache. Each call returns an observable subscribed on the io
 * scheduler that delivers on the main thread, and falls back to RxUtils.createNull when no DAO
 * session exists.
 */
package com.alnedex.hmreader.app.biz.message.model.local;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.bean.MessageDao;
import com.alnedex.hmreader.common.db.DaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * Description：如果新增消息类型，需要修改此处的判断
 */
public class MessageStore {

    private static MessageStore instance;
    private MessageDao messageDao;

    /**
     * The instance is recreated while messageDao is null, so a DAO session that becomes available
     * later is picked up on the next call.
     */
    public static MessageStore getInstance() {
        if (instance == null || instance.messageDao == null) {
            synchronized (MessageStore.class) {
                if (instance == null || instance.messageDao == null) {
                    instance = new MessageStore();
                }
            }
        }
        return instance;
    }

    private MessageStore() {
        DaoSession session = DaoManager.getSession();
        if (session != null) {
            messageDao = session.getMessageDao();
        }
    }

    /**
     * Inserts with no duplicate check; the callers in MessageListLoader first clear the type with
     * deleteMessages and only insert after that delete emits.
     */
    public Observable<DTO<RxVoid>> insertMessage(final Message message) {
        if (message != null && messageDao != null) {
            return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<RxVoid>> e) throws Exception {
                    messageDao.insert(message);
                    RxUtils.onNextAndComplete(e, new DTO<RxVoid>());
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            return RxUtils.createNull(new DTO<RxVoid>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Emits every cached message of the type, newest sendTime first.
     */
    public Observable<DTO<List<Message>>> queryMessages(int type) {
        final WhereCondition where;
        if (type == Message.MSG_TYPE_REMIND) {
            where = MessageDao.Properties.Scene.notEq(Message.SCENE_OPP_ACT);//除了活动，其它都是提醒消息
        } else if (type == Message.MSG_TYPE_OPP_ACT) {
            where = MessageDao.Properties.Scene.eq(Message.SCENE_OPP_ACT);
        } else {
            // This is thrown when the method is called, before any observable exists, so it
            // reaches the caller directly and never reaches an onError handler.
            throw new IllegalArgumentException("type 必须为提醒和活动中的一种");
        }
        if (messageDao != null) {
            return Observable.create(new ObservableOnSubscribe<DTO<List<Message>>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<List<Message>>> e) throws Exception {
                    List<Message> messages = messageDao.queryBuilder()
                            .where(where)
                            .orderDesc(MessageDao.Properties.SendTime)
                            .list();
                    for (Message message : messages) {
                    }
                    RxUtils.onNextAndComplete(e, new DTO<List<Message>>().setData(messages));
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            return RxUtils.createNull(new DTO<List<Message>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Fetches only the single newest message of the type by sendTime. The data is null when the
     * type has no cached rows, and refreshMessages turns that into a send time of 0.
     */
    public Observable<DTO<Message>> queryLatestMessage(int type) {
        final WhereCondition where;
        if (type == Message.MSG_TYPE_REMIND) {
            where = MessageDao.Properties.Scene.notEq(Message.SCENE_OPP_ACT);//除了活动，其它都是提醒消息
        } else if (type == Message.MSG_TYPE_OPP_ACT) {
            where = MessageDao.Properties.Scene.eq(Message.SCENE_OPP_ACT);
        } else {
            throw new IllegalArgumentException("type 必须为提醒和活动中的一种");
        }
        if (messageDao != null) {
            return Observable.create(new ObservableOnSubscribe<DTO<Message>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<Message>> e) throws Exception {
                    List<Message> messages = messageDao.queryBuilder()
                            .where(where)
                            .orderDesc(MessageDao.Properties.SendTime)
                            .limit(1)
                            .list();
                    Message latestMessage = null;
                    // With limit(1), the list holds zero or one element.
                    if (messages.size() != 0) {
                        latestMessage = messages.get(0);
                    }
                    RxUtils.onNextAndComplete(e, new DTO<Message>().setData(latestMessage));
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            return RxUtils.createNull(new DTO<Message>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Removes every cached message of the type and then emits once; that emission is what
     * MessageListLoader waits for before inserting the replacement rows.
     */
    public Observable<DTO<RxVoid>> deleteMessages(int type) {
        final WhereCondition where;
        if (type == Message.MSG_TYPE_REMIND) {
            where = MessageDao.Properties.Scene.notEq(Message.SCENE_OPP_ACT);//除了活动，其它都是提醒消息
        } else if (type == Message.MSG_TYPE_OPP_ACT) {
            where = MessageDao.Properties.Scene.eq(Message.SCENE_OPP_ACT);
        } else {
            throw new IllegalArgumentException("type 必须为提醒和活动中的一种");
        }
        if (messageDao != null) {
            return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<RxVoid>> e) throws Exception {
                    // The rows are loaded first because deleteInTx takes entities, and the delete
                    // runs in one transaction. The sendTime ordering has no effect on which rows
                    // are removed.
                    List<Message> messages = messageDao.queryBuilder()
                            .where(where)
                            .orderDesc(MessageDao.Properties.SendTime)
                            .list();
                    messageDao.deleteInTx(messages);
                    RxUtils.onNextAndComplete(e, new DTO<RxVoid>());
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            return RxUtils.createNull(new DTO<RxVoid>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }


}
