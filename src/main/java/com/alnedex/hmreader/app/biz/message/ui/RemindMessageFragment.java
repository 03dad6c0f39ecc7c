package com.alnedex.hmreader.app.biz.message.ui;

import android.support.v4.app.Fragment;

import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.message.listener.BadgeUpdater;

/**
 * 提醒消息列表（我的消息页的一个标签）
 */
public class RemindMessageFragment {

    public static Fragment newInstance(BadgeUpdater badgeUpdater) {
        return MessageListFragment.newInstance(Message.MSG_TYPE_REMIND);
    }
}
