package com.alnedex.hmreader.app.biz.message.item;

import com.alnedex.hmreader.app.bean.Message;

/**
 * One row of a message list: the message and its read and expiry state.
 */
public class MessageItem {

    public Message message;

    public boolean hasRead;

    public boolean expired;

    /**
     * 是否在此条消息处显示“上次看到这里”
     */
    public boolean showLastPosition;
}
