/*
 * Stores three user toggles, for book update, gift expiry and activity notifications, as booleans
 * in PreferenceUtils. Each getter defaults to true, so a toggle that was never set reads as
 * enabled. SceneMessageFilter reads these toggles to drop messages of the matching scene.
 */
package com.alnedex.hmreader.app.biz.message;

import com.iflytek.lab.util.PreferenceUtils;

/**
 * Desc: 消息开关
 * <p/>
 */
public class MessageSwitches {

    public static void setBookUpdateNotification(boolean isOpen) {
        PreferenceUtils.getInstance().putBoolean("key_book_update_notification", isOpen);
    }

    public static void setGiftExpireNotification(boolean isOpen) {
        PreferenceUtils.getInstance().putBoolean("key_gift_expire_notification", isOpen);
    }

    public static void setActivityNotification(boolean isOpen) {
        PreferenceUtils.getInstance().putBoolean("key_activity_notification", isOpen);
    }

    public static boolean isBookUpdateNotification() {
        return PreferenceUtils.getInstance().getBoolean("key_book_update_notification", true);
    }

    public static boolean isGiftExpireNotification() {
        return PreferenceUtils.getInstance().getBoolean("key_gift_expire_notification", true);
    }

    public static boolean isActivityNotification() {
        return PreferenceUtils.getInstance().getBoolean("key_activity_notification", true);
    }
}
