/*
 * Contract of the message module. It holds a replaceable MessageHandler, accepts extra
 * MessageFilter instances, shows in-app messages, and opens the message center and settings
 * screens with optional extras. It also returns unread counts directly as an UnreadMessageBundle.
 */
package com.alnedex.hmreader.app.biz.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.IModule;
import com.alnedex.hmreader.app.biz.message.domain.UnreadMessageBundle;

public interface IMessageModule extends IModule {
    /**
     * 设置消息处理器
     */
    void setMessageHandler(MessageHandler messageHandler);

    /**
     * 获得消息处理器
     */
    MessageHandler getMessageHandler();

    void addMessageFilter(MessageFilter filter);

    /**
     * 展示应用内消息
     */
    void showAppMessage(Message message);

    /**
     * 前往消息中心
     */
    void gotoMessageCenter(Context context, Bundle extras);

    /**
     * 前往消息设置界面
     */
    void gotoMessageSettings(Context context, Bundle extras);

    UnreadMessageBundle queryUnreadMessageBundle();

    void debug(Activity activity);
}
