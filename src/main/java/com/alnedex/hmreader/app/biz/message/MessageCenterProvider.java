/*
 * Lazily creates one InAppMessageManager and hands it out as the MessageCenter.
 */
package com.alnedex.hmreader.app.biz.message;

import com.alnedex.hmreader.app.biz.message.impl.InAppMessageManager;

public class MessageCenterProvider {

    /**
     * Assigned once, under the class lock, by getInstance; every later call returns this same
     * object.
     */
    private static MessageCenter instance;

    /**
     * 获得消息管理器单例
     */
    public static MessageCenter getInstance() {
        if (instance == null) {
            synchronized (MessageCenterProvider.class) {
                if (instance == null) {
                    instance = new InAppMessageManager();
                }
            }
        }
        return instance;
    }
}
