/*
 * Keeps a local greenDAO table of message ids and answers whether an id has a row. saveStatus
 * inserts only when no row with that msgId exists. queryStatus fetches the row through an
 * observable, and hasStatus checks synchronously on the calling thread. When no DAO session was
 * available, each operation skips the database.
 */
package com.alnedex.hmreader.app.biz.message.model.local;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.MessageStatus;
import com.alnedex.hmreader.app.bean.MessageStatusDao;
import com.alnedex.hmreader.common.db.DaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class MessageStatusStore {

    private static MessageStatusStore instance;
    private MessageStatusDao statusDao;

    /**
     * The singleton is rebuilt while statusDao is still null, so a store created before the DAO
     * session existed is replaced on a later call. The lock is MessageStore.class, which
     * MessageStore.getInstance also uses.
     */
    public static MessageStatusStore getInstance() {
        if (instance == null || instance.statusDao == null) {
            synchronized (MessageStore.class) {
                if (instance == null || instance.statusDao == null) {
                    instance = new MessageStatusStore();
                }
            }
        }
        return instance;
    }

    private MessageStatusStore() {
        DaoSession session = DaoManager.getSession();
        if (session != null) {
            statusDao = session.getMessageStatusDao();
        }
    }

    public Observable<DTO<RxVoid>> saveStatus(final MessageStatus status) {
        if (status != null && statusDao != null) {
            return Observable.create(new ObservableOnSubscribe<DTO<RxVoid>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<RxVoid>> e) throws Exception {
                    // Counting before inserting keeps at most one row per msgId, so the unique()
                    // lookups below match zero or one row for ids saved here.
                    long count = statusDao.queryBuilder()
                            .where(MessageStatusDao.Properties.MsgId.eq(status.msgId))
                            .count();
                    if (count == 0) {
                        statusDao.insert(status);
                    }
                    RxUtils.onNextAndComplete(e, new DTO<RxVoid>());
                }
            })
                    .observeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            return RxUtils.createNull(new DTO<RxVoid>())
                    .observeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    public Observable<DTO<MessageStatus>> queryStatus(final MessageStatus query) {
        if (query != null && statusDao != null) {
            return Observable.create(new ObservableOnSubscribe<DTO<MessageStatus>>() {
                @Override
                public void subscribe(ObservableEmitter<DTO<MessageStatus>> e) throws Exception {
                    // In greenDAO, unique() yields null when no row matches, so the DTO data is
                    // null for an unknown id.
                    MessageStatus status = statusDao.queryBuilder()
                            .where(MessageStatusDao.Properties.MsgId.eq(query.msgId))
                            .unique();
                    RxUtils.onNextAndComplete(e, new DTO<MessageStatus>().setData(status));
                }
            })
                    .observeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            return RxUtils.createNull(new DTO<MessageStatus>());
        }
    }

    public boolean hasStatus(String query) {
        boolean has = false;
        if (query != null && statusDao != null) {
            // Any query failure is swallowed and reported as false, as are a null id and a missing
            // DAO.
            try {
                MessageStatus msg = statusDao.queryBuilder()
                        .where(MessageStatusDao.Properties.MsgId.eq(query))
                        .unique();
                if(msg == null){
                    Logging.d("RxMessageStatusHelper","has: msg==null");
                }
                has = msg != null;
            } catch (Exception e) {

            }
        }
        return has;
    }
}
