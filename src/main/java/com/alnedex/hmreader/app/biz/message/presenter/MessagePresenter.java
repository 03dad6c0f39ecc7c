package com.alnedex.hmreader.app.biz.message.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.bean.MessageStatus;
import com.alnedex.hmreader.app.biz.message.item.MessageItem;
import com.alnedex.hmreader.app.biz.message.model.MessageListLoader;
import com.alnedex.hmreader.app.biz.message.model.local.MessageStatusStore;
import com.alnedex.hmreader.app.biz.message.model.local.MessageStore;
import com.alnedex.hmreader.app.biz.message.view.MessageListView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Loads the pages of one message list (type 0 remind, 1 activity) into the list view.
 */
public class MessagePresenter extends BasePresenter<MessageListView> {

    private final MessageListLoader loader = new MessageListLoader();

    /**
     * Page 1 fills the list, later pages are appended.
     */
    @SuppressLint("CheckResult")
    public void loadMessagesPage(int type, final int page, int size) {
        loader.loadMessages(type, page, size).subscribe(new Consumer<DTO<List<Message>>>() {
            @Override
            public void accept(DTO<List<Message>> dto) throws Exception {
                showPage(page, dto);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showError(page, throwable);
            }
        });
    }

    /**
     * Refresh: the messages newer than the stored ones; with none, the stored list.
     */
    @SuppressLint("CheckResult")
    public void loadMessages(final int type) {
        loader.refreshMessages(type).subscribe(new Consumer<DTO<List<Message>>>() {
            @Override
            public void accept(DTO<List<Message>> dto) throws Exception {
                if (dto.data == null || dto.data.isEmpty()) {
                    loadLatestMessages(type);
                } else {
                    showPage(1, dto);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loadLatestMessages(type);
            }
        });
    }

    /**
     * The messages stored on the device, as the first page (used without a network).
     */
    @SuppressLint("CheckResult")
    public void loadLatestMessages(int type) {
        MessageStore.getInstance().queryMessages(type).subscribe(new Consumer<DTO<List<Message>>>() {
            @Override
            public void accept(DTO<List<Message>> dto) throws Exception {
                showPage(1, dto);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showError(1, throwable);
            }
        });
    }

    public void markRead(Message message) {
        if (message == null) {
            return;
        }
        MessageStatus status = new MessageStatus();
        status.msgId = message.msgId;
        MessageStatusStore.getInstance().saveStatus(status).subscribe(RxUtils.doNothong(), RxUtils.noThrow());
    }

    private void showPage(int page, DTO<List<Message>> dto) {
        MessageListView view = getView();
        if (view == null) {
            return;
        }
        List<MessageItem> items = toItems(dto.data, dto.tag instanceof Message ? (Message) dto.tag : null);
        if (page == 1) {
            if (items.isEmpty()) {
                view.onLoadFirstPageEmpty();
            } else {
                view.onLoadFirstPageSuccess(items);
            }
            view.onLoadingFirstPageEnd();
        } else {
            view.onLoadMoreSuccess(items);
            view.onLoadMoreEnd();
        }
    }

    private void showError(int page, Throwable throwable) {
        MessageListView view = getView();
        if (view == null) {
            return;
        }
        IflyException e = IflyException.getExceptionFromThrowable(throwable);
        if (page == 1) {
            view.onLoadFirstPageFailed(e);
            view.onLoadingFirstPageEnd();
        } else {
            view.onLoadMoreFailed(e);
            view.onLoadMoreEnd();
        }
    }

    /**
     * The message that was the newest one stored before this load is marked as the place the
     * user last reached, unless it heads the list.
     */
    static List<MessageItem> toItems(List<Message> messages, Message lastMessage) {
        List<MessageItem> items = new ArrayList<>();
        if (messages == null) {
            return items;
        }
        for (Message message : messages) {
            if (message == null) {
                continue;
            }
            MessageItem item = new MessageItem();
            item.message = message;
            item.hasRead = MessageStatusStore.getInstance().hasStatus(message.msgId);
            item.expired = message.isActivityMessage() && message.isOutOfDate();
            item.showLastPosition = lastMessage != null && !items.isEmpty()
                    && message.msgId != null && message.msgId.equals(lastMessage.msgId);
            items.add(item);
        }
        return items;
    }
}
