/*
 * Builds the message list for one message type by combining a server request with the newest
 * locally cached message of that type, then rewrites the local cache from the server result. Both
 * list methods zip a remote pipeline with MessageStore.queryLatestMessage. The result carries the
 * server list as data and the cached newest message as the tag. Cached rows of that type are then
 * replaced by a delete-then-insert chain that nothing waits on. On the first remote load of each
 * type, every non-null fetched message id is also recorded in MessageStatusStore, and a per-type
 * preference flag stops this after the first successful response.
 */
package com.alnedex.hmreader.app.biz.message.model;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.bean.MessageStatus;
import com.alnedex.hmreader.app.biz.message.AppPrefs;
import com.alnedex.hmreader.app.biz.message.model.local.MessageStatusStore;
import com.alnedex.hmreader.app.biz.message.model.local.MessageStore;
import com.alnedex.hmreader.app.biz.message.domain.SimpleMessage;
import com.alnedex.hmreader.app.biz.message.remote.MessageApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

/**
 * Holds no state of its own; every call goes through the MessageStore, MessageStatusStore and
 * AppPrefs singletons and through MessageApi.
 */
public class MessageListLoader {

    public MessageListLoader() {

    }

    /**
     * Emits one combined DTO per zipped pair: the data is the server page, and the tag is the
     * newest cached message of the type. Only the remind and activity types work, because
     * queryLatestMessage throws IllegalArgumentException for any other type while the chain is
     * being built, so this method throws before it returns. Work is subscribed on the io
     * scheduler, and results arrive on the main thread.
     */
    @SuppressLint("CheckResult")
    public Observable<DTO<List<Message>>> loadMessages(final int type, final int page, final int size) {
        return Observable
                .zip(MessageApi.getMessagePage(type, page, size, null)
                        .flatMap(new Function<ResultDto<List<Message>>, ObservableSource<DTO<List<Message>>>>() {
                            @Override
                            public ObservableSource<DTO<List<Message>>> apply(ResultDto<List<Message>> result) throws Exception {
                                // type 0：提醒消息，1：活动消息
                                boolean firstTime = false;
                                if (type == Message.MSG_TYPE_REMIND) {
                                    firstTime = AppPrefs.getInstance().getBoolean("load.remind.msg.list.first.time", true);
                                } else if (type == Message.MSG_TYPE_OPP_ACT) {
                                    firstTime = AppPrefs.getInstance().getBoolean("load.activity.msg.list.first.time", true);
                                }
                                // On the first load of a type, each fetched message gets a
                                // MessageStatus holding only its msgId, so hasStatus reports true
                                // for it. saveStatus skips ids that are already stored. Each save
                                // is subscribed separately and not awaited, so the page moves on
                                // before the saves finish.
                                if (firstTime) {
                                    Logging.d("MessageModule","第一次加载消息列表，默认消息都是已读的");
                                    if (ListUtils.isNotEmpty(result.data)) {
                                        for (final Message message : result.data) {
                                            if (message != null) {
                                                final MessageStatus status = new MessageStatus();
                                                status.msgId = message.msgId;
                                                MessageStatusStore.getInstance().saveStatus(status)
                                                        .subscribe(new Consumer<DTO<RxVoid>>() {
                                                            @Override
                                                            public void accept(DTO<RxVoid> dto) throws Exception {
                                                                Logging.d("MessageModule", message.msgId + "，" + message.title + "插入到已读表中");
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                } else{
                                    Logging.d("MessageModule","不是第一次加载消息列表");
                                }
                                // The flag is cleared only after a successful response. A failed
                                // first load keeps firstTime true, so the next load marks that
                                // page's messages again.
                                if (result.success()) {
                                    if (type == Message.MSG_TYPE_REMIND) {
                                        AppPrefs.getInstance().putBooleanAsync("load.remind.msg.list.first.time", false);
                                    } else if (type == Message.MSG_TYPE_OPP_ACT) {
                                        AppPrefs.getInstance().putBooleanAsync("load.activity.msg.list.first.time", false);
                                    }
                                }
                                // The data is passed on even when success() is false.
                                List<Message> data = result.data;
                                DTO<List<Message>> dto = new DTO<>();
                                dto.setData(data);
                                return Observable.just(dto);
                            }
                        }),
                        MessageStore.getInstance().queryLatestMessage(type),
                        new BiFunction<DTO<List<Message>>, DTO<Message>, DTO<List<Message>>>() {
                            @Override
                            public DTO<List<Message>> apply(DTO<List<Message>> listDto1, DTO<Message> messageDto2) throws Exception {
                                // This runs only after both the server page and the cached newest
                                // message have arrived, so the tag reflects the cache before the
                                // rewrite below.
                                final List<Message> messages = listDto1.data;
                                Message lastMsg = messageDto2.data;
                                final DTO<List<Message>> result = new DTO<>();
                                result.setData(messages);
                                result.setTag(lastMsg);

                                // Only the first page replaces the cache: all rows of this type
                                // are deleted, and once the delete emits, each message of this
                                // page is inserted. An empty first page therefore leaves the type
                                // with no cached rows. Each insert is its own io-scheduled
                                // subscription, so insert order is not fixed. None of this is
                                // awaited before the result is returned.
                                if (page == 1) {
                                    //数据库中删除这个类型下面的所有消息, 再将本次结果保存到数据库
                                    MessageStore.getInstance().deleteMessages(type)
                                            .subscribe(new Consumer<DTO<RxVoid>>() {
                                                @Override
                                                public void accept(DTO<RxVoid> voidDto) throws Exception {
                                                    if (!ListUtils.isEmpty(messages)) {
                                                        for (Message msg : messages) {
                                                            MessageStore.getInstance().insertMessage(msg).subscribe();
                                                        }
                                                    }
                                                }
                                            });
                                }
                                return result;
                            }
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the newest cached message of the type, asks the server with that message's sendTime,
     * and emits the server list as data with the newest cached message as the tag. For example,
     * with no cached message the time sent is 0, and with a newest cached message sent at 1000 it
     * is 1000. The type restriction and threading are the same as in loadMessages.
     */
    @SuppressLint("CheckResult")
    public Observable<DTO<List<Message>>> refreshMessages(final int type) {
        return Observable
                .zip(MessageStore.getInstance().queryLatestMessage(type)
                        .flatMap(new Function<DTO<Message>, ObservableSource<DTO<Long>>>() {
                            @Override
                            public ObservableSource<DTO<Long>> apply(DTO<Message> latestMsgDto) throws Exception {

                                Message message = latestMsgDto.data;
                                // A missing cached message maps to 0, so the Long unboxed in the
                                // next step is never null.
                                long sendTime = (message == null ? 0 : message.sendTime);
                                DTO<Long> dto = new DTO<>();
                                dto.setData(sendTime);
                                dto.setTag(message);
                                return Observable.just(dto);
                            }
                        })
                        .flatMap(new Function<DTO<Long>, ObservableSource<ResultDto<List<Message>>>>() {
                            @Override
                            public ObservableSource<ResultDto<List<Message>>> apply(DTO<Long> latestMsgTimeDto) throws Exception {
                                Long sendTime = latestMsgTimeDto.data;
                                return MessageApi.getMessagesBefore(type, sendTime.longValue(), null);
                            }
                        })
                        .flatMap(new Function<ResultDto<List<Message>>, ObservableSource<DTO<List<Message>>>>() {
                            @Override
                            public ObservableSource<DTO<List<Message>>> apply(ResultDto<List<Message>> messageListResultDto) throws Exception {
                                List<Message> messageList = messageListResultDto.data;
                                Logging.d("MessageModule", "refreshMessages: messageList=" + messageList);
                                DTO<List<Message>> dto = new DTO<>();
                                dto.setData(messageList);
                                return Observable.just(dto);
                            }
                        }),
                        MessageStore.getInstance().queryLatestMessage(type),
                        new BiFunction<DTO<List<Message>>, DTO<Message>, DTO<List<Message>>>() {
                            @Override
                            public DTO<List<Message>> apply(DTO<List<Message>> listDto1, DTO<Message> messageDto2) throws Exception {
                                final List<Message> messages = listDto1.data;
                                Message lastMsg = messageDto2.data;
                                final DTO<List<Message>> result = new DTO<>();
                                result.setData(messages);
                                result.setTag(lastMsg);
                                // Unlike loadMessages, the cache is replaced only when the server
                                // returned messages, so an empty refresh keeps the cached rows. A
                                // non-empty refresh drops every cached row of the type, not just
                                // older ones, and leaves only the refreshed messages once the
                                // inserts finish.
                                if (!ListUtils.isEmpty(messages)) {
                                    //数据库中删除这个类型下面的所有消息, 再将本次结果保存到数据库
                                    MessageStore.getInstance().deleteMessages(type)
                                            .subscribe(new Consumer<DTO<RxVoid>>() {
                                                @Override
                                                public void accept(DTO<RxVoid> voidDto) throws Exception {
                                                    if (!ListUtils.isEmpty(messages)) {
                                                        for (Message msg : messages) {
                                                            MessageStore.getInstance().insertMessage(msg).subscribe();
                                                        }
                                                    }
                                                }
                                            });
                                }
                                return result;
                            }
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Applies no scheduler here, so threading is whatever the observable from MessageApi already
     * has; lastSendTime is only logged and passed through.
     */
    public Observable<ResultDto<List<SimpleMessage>>> loadLatestMessages(long lastSendTime) {
        Logging.d("MessageModule", "开始加载最新消息列表>>>lastSendTime：" + lastSendTime);
        return MessageApi.getSimpleMessagesSince(lastSendTime);
    }

}
