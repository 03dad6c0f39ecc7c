package com.alnedex.hmreader.app.biz.message.presenter;

import android.annotation.SuppressLint;

import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.message.MessageConditions;
import com.alnedex.hmreader.app.biz.message.domain.SimpleMessage;
import com.alnedex.hmreader.app.biz.message.domain.UnreadMessageBundle;
import com.alnedex.hmreader.app.biz.message.model.local.MessageStatusStore;
import com.alnedex.hmreader.app.biz.message.remote.MessageApi;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.iflytek.lab.util.rx.RxUtils;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Asks the server for the latest messages and keeps the unread state they give.
 */
public class MessageSyncPresenter {

    @SuppressLint("CheckResult")
    public void syncLatestMessages() {
        MessageApi.getSimpleMessagesSince(0).subscribe(new Consumer<ResultDto<List<SimpleMessage>>>() {
            @Override
            public void accept(ResultDto<List<SimpleMessage>> result) throws Exception {
                if (result.success()) {
                    UnreadMessageManager.getInstance().setBundle(toBundle(result.data));
                }
            }
        }, RxUtils.noThrow());
    }

    public UnreadMessageBundle loadUnreadBundle() {
        return UnreadMessageManager.getInstance().getBundle();
    }

    /**
     * Counts the messages that have no read record and that MessageConditions does not suppress
     * (it answers true for an expired activity or a user type that rules the user out): type 0
     * are reminders (hasUnreadMessage), type 1 activity notices (hasUnreadNotice). The newest
     * unread title is kept.
     */
    static UnreadMessageBundle toBundle(List<SimpleMessage> messages) {
        UnreadMessageBundle bundle = new UnreadMessageBundle();
        long latest = Long.MIN_VALUE;
        if (messages == null) {
            return bundle;
        }
        for (SimpleMessage message : messages) {
            if (MessageConditions.shouldShowSimpleMessage(message)
                    || MessageStatusStore.getInstance().hasStatus(message.msgId)) {
                continue;
            }
            bundle.unreadCount++;
            if (message.msgType == Message.MSG_TYPE_OPP_ACT) {
                bundle.hasUnreadNotice = true;
            } else {
                bundle.hasUnreadMessage = true;
            }
            if (message.sendTime > latest) {
                latest = message.sendTime;
                bundle.latestTitle = message.title;
            }
        }
        return bundle;
    }
}
