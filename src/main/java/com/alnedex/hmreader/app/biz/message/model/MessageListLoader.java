package com.alnedex.hmreader.app.biz.message.model;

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

import io.reactivex.b.b_2;
import io.reactivex.b.d_2;
import io.reactivex.b.e;
import io.reactivex.c_2;
import io.reactivex.f;

import java.util.List;

/**
 * Loads and refreshes message lists by combining server results with the locally stored latest
 * message, and writes page-one or refresh results back to the local store.
 */
public class MessageListLoader {

    public MessageListLoader() {

    }

    /**
     * Type 0 is remind messages and type 1 is activity messages; any other type makes MessageStore
     * throw IllegalArgumentException while the chain is being built.
     */
    @SuppressLint("CheckResult")
    public c_2<DTO<List<Message>>> loadMessages(final int type, final int page, final int size) {
        return c_2
                .a(MessageApi.getMessagePage(type, page, size, null)
                        .a(new e<ResultDto<List<Message>>, f<DTO<List<Message>>>>() {
                            @Override
                            public f<DTO<List<Message>>> apply(ResultDto<List<Message>> result) throws Exception {
                                // type 0：提醒消息，1：活动消息
                                boolean firstTime = false;
                                // On the first load for a type, every returned message is recorded
                                // as read, so history fetched on first use is not shown as unread.
                                if (type == 0) {
                                    firstTime = AppPrefs.getInstance().getBoolean("load.remind.msg.list.first.time", true);
                                } else if (type == 1) {
                                    firstTime = AppPrefs.getInstance().getBoolean("load.activity.msg.list.first.time", true);
                                }
                                if (firstTime) {
                                    Logging.d("MessageModule","第一次加载消息列表，默认消息都是已读的");
                                    if (ListUtils.isNotEmpty(result.data)) {
                                        for (final Message message : result.data) {
                                            if (message != null) {
                                                final MessageStatus status = new MessageStatus();
                                                status.msgId = message.msgId;
                                                // Each save is subscribed on its own and is not
                                                // awaited, so the list is returned before the read
                                                // rows are written.
                                                MessageStatusStore.getInstance().saveStatus(status)
                                                        .b(new d_2<DTO<RxVoid>>() {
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
                                // The first-time flag is cleared only after a successful response;
                                // a failed first load marks messages read again on the next try.
                                if (result.success()) {
                                    if (type == 0) {
                                        AppPrefs.getInstance().putBooleanAsync("load.remind.msg.list.first.time", false);
                                    } else if (type == 1) {
                                        AppPrefs.getInstance().putBooleanAsync("load.activity.msg.list.first.time", false);
                                    }
                                }
                                List<Message> data = result.data;
                                DTO<List<Message>> dto = new DTO<>();
                                dto.setData(data);
                                // result.data may be null here; callers get a DTO whose data is
                                // null.
                                return c_2.b(dto);
                            }
                        }),
                        MessageStore.getInstance().queryLatestMessage(type),
                        new b_2<DTO<List<Message>>, DTO<Message>, DTO<List<Message>>>() {
                            @Override
                            public DTO<List<Message>> a(DTO<List<Message>> listDto1, DTO<Message> messageDto2) throws Exception {
                                final List<Message> messages = listDto1.data;
                                Message lastMsg = messageDto2.data;
                                final DTO<List<Message>> result = new DTO<>();
                                result.setData(messages);
                                result.setTag(lastMsg);

                                // Only page 1 replaces the stored messages for this type; later
                                // pages are returned but never persisted.
                                if (page == 1) {
                                    //数据库中删除这个类型下面的所有消息, 再将本次结果保存到数据库
                                    MessageStore.getInstance().deleteMessages(type)
                                            .b(new d_2<DTO<RxVoid>>() {
                                                @Override
                                                public void accept(DTO<RxVoid> voidDto) throws Exception {
                                                    if (!ListUtils.isEmpty(messages)) {
                                                        for (Message msg : messages) {
                                                            // Each insert is subscribed with no result handling;
                                                            // an insert failure is not reported back to this
                                                            // chain.
                                                            MessageStore.getInstance().insertMessage(msg).f();
                                                        }
                                                    }
                                                }
                                            });
                                }
                                return result;
                            }
                        })
                .b(io.reactivex.e.a_2.a())
                .a(io.reactivex.android.b.a_2.a());
    }

    @SuppressLint("CheckResult")
    public c_2<DTO<List<Message>>> refreshMessages(final int type) {
        return c_2
                .a(MessageStore.getInstance().queryLatestMessage(type)
                        .a(new e<DTO<Message>, f<DTO<Long>>>() {
                            @Override
                            public f<DTO<Long>> apply(DTO<Message> latestMsgDto) throws Exception {

                                Message message = latestMsgDto.data;
                                // With nothing stored for this type, 0 is sent as the time bound,
                                // for example sendTime 0 when the table is empty.
                                long sendTime = (message == null ? 0 : message.sendTime);
                                DTO<Long> dto = new DTO<>();
                                dto.setData(sendTime);
                                dto.setTag(message);
                                return c_2.b(dto);
                            }
                        })
                        .a(new e<DTO<Long>, f<ResultDto<List<Message>>>>() {
                            @Override
                            public f<ResultDto<List<Message>>> apply(DTO<Long> latestMsgTimeDto) throws Exception {
                                Long sendTime = latestMsgTimeDto.data;
                                // Messages are fetched relative to the newest stored send time for
                                // this type.
                                return MessageApi.getMessagesBefore(type, sendTime.longValue(), null);
                            }
                        })
                        .a(new e<ResultDto<List<Message>>, f<DTO<List<Message>>>>() {
                            @Override
                            public f<DTO<List<Message>>> apply(ResultDto<List<Message>> messageListResultDto) throws Exception {
                                List<Message> messageList = messageListResultDto.data;
                                Logging.d("MessageModule", "refreshMessages: messageList=" + messageList);
                                DTO<List<Message>> dto = new DTO<>();
                                dto.setData(messageList);
                                return c_2.b(dto);
                            }
                        }),
                        MessageStore.getInstance().queryLatestMessage(type),
                        new b_2<DTO<List<Message>>, DTO<Message>, DTO<List<Message>>>() {
                            @Override
                            public DTO<List<Message>> a(DTO<List<Message>> listDto1, DTO<Message> messageDto2) throws Exception {
                                final List<Message> messages = listDto1.data;
                                Message lastMsg = messageDto2.data;
                                final DTO<List<Message>> result = new DTO<>();
                                result.setData(messages);
                                result.setTag(lastMsg);
                                // An empty or null refresh leaves the stored messages untouched; a
                                // non-empty one replaces them all.
                                if (!ListUtils.isEmpty(messages)) {
                                    //数据库中删除这个类型下面的所有消息, 再将本次结果保存到数据库
                                    MessageStore.getInstance().deleteMessages(type)
                                            .b(new d_2<DTO<RxVoid>>() {
                                                @Override
                                                public void accept(DTO<RxVoid> voidDto) throws Exception {
                                                    if (!ListUtils.isEmpty(messages)) {
                                                        for (Message msg : messages) {
                                                            MessageStore.getInstance().insertMessage(msg).f();
                                                        }
                                                    }
                                                }
                                            });
                                }
                                return result;
                            }
                        })
                .b(io.reactivex.e.a_2.a())
                .a(io.reactivex.android.b.a_2.a());
    }

    /**
     * Returns the service call unchanged, with no scheduler set, so the caller picks the threads.
     */
    public c_2<ResultDto<List<SimpleMessage>>> loadLatestMessages(long lastSendTime) {
        Logging.d("MessageModule", "开始加载最新消息列表>>>lastSendTime：" + lastSendTime);
        return MessageApi.getSimpleMessagesSince(lastSendTime);
    }

}
