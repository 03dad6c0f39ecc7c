/*
 * Models one push message as a mutable bean with public fields and matching accessors. It is
 * Serializable, so it can travel as a whole object, and Comparable, so lists sort by sendTime in
 * ascending order. The scene code drives the classification helpers: SCENE_OPP_ACT marks an
 * activity message, and every other scene counts as a reminder. Only activity messages can expire,
 * which is decided by reading an endTime value from the params JSON and comparing it with
 * DateTimeUtil.getServerTime(). absoluteImgUrl combines imgUrl with the OSS base address that
 * AppConfigHelper supplies.
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.UrlUtils;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息实体
 */
@Keep
public class Message implements Serializable, Comparable<Message> {
    /**
     * Fixed serial version. Under Java serialization rules, changing it makes streams written with
     * the old value fail to deserialize.
     */
    public static final long serialVersionUID = 0L;
    //消息类型常量
    //活动消息
    public static final int MSG_TYPE_OPP_ACT = 1;
    //提醒消息
    public static final int MSG_TYPE_REMIND = 0;

    // 书籍更新跳转
    public static final int SCENE_BOOK_UPDATE = 0;
    // 会员
    public static final int SCENE_VIP = 1;
    // 抵用卷
    public static final int SCENE_VOUCHER = 2;
    // 系统消息
    public static final int SCENE_SYSTEM_MESSAGE = 3;
    // H5 页面
    public static final int SCENE_H5 = 4;
    // 打开APP
    public static final int SCENE_OPEN_APP = 5;
    // 活动专题页面
    public static final int SCENE_OPP_ACT = 6;
    // 声音训练完成
    public static final int SCENE_USERVOICE_TRAIN_COMPLETED = 7;
    // 自己声音被别人推荐
    public static final int SCENE_USERVOICE_BE_RECEIVED = 8;
    // 推荐成功
    public static final int SCENE_USERVOICE_RECOMMEND_SUCCESS = 10;
    // 被撤销推荐
    public static final int SCENE_USERVOICE_REVOKE_RECOMMEND = 12;
    // 推荐失败
    public static final int SCENE_USERVOICE_RECOMMEND_FAILED = 11;
    // 书详情
    public static final int SCENE_BOOKDETAIL = 13;

    //点击消息是否跳转常量
    //不需跳转
    public static final int HAS_NO_ACTION = 0;
    //需要跳转
    public static final int HAS_ACTION = 1;

    //消息弹出类型常量
    //本地生成的通知栏通知
    public static final int NOTIFY_TYPE_INNER = 0;
    //外部生成的通知栏通知
    public static final int NOTIFY_TYPE_OUT = 1;
    //系统通知消息列表
    public static final int NOTIFY_TYPE_MSG_LIST = 2;
    /**
     * 主键
     */
    public Long dbId;

    /**
     * 消息id
     */
    public String msgId;

    /**
     * 消息标题
     */
    public String title;

    /**
     * 消息内容
     */
    public String text;

    /**
     * 图片地址
     */
    public String imgUrl;

    /**
     * Icon图片地址
     */
    public String iconUrl;

    /**
     * 用户类型
     */
    public String userType;

    /**
     * 用户端类型的附加值信息
     */
    public String userParam;

    /**
     * 消息类型
     */
    public int scene;

    /**
     * 消息所有的参数，Json
     */
    public String params;

    /**
     * 消息出现位置
     */
    public int notifyType;

    /**
     * 是否有action
     * 0-不需要; 1-需要;
     */
    public int hasAction;

    /**
     * 按钮名称
     */
    public String button;

    /**
     * 消息发送时间
     */
    public long sendTime;

    /**
     * 附加信息
     */
    public String ext;

    /**
     * Assigns every field as given, with no validation or defaulting, so dbId may be null and
     * scene, notifyType or hasAction may hold codes that none of the constants define.
     */
    public Message(Long dbId, String msgId, String title,
                   String text, String imgUrl, String iconUrl, String userType, String userParam, int scene,
                   String params, int notifyType, int hasAction, String button, long sendTime, String ext) {
        this.dbId = dbId;
        this.msgId = msgId;
        this.title = title;
        this.text = text;
        this.imgUrl = imgUrl;
        this.iconUrl = iconUrl;
        this.userType = userType;
        this.userParam = userParam;
        this.scene = scene;
        this.params = params;
        this.notifyType = notifyType;
        this.hasAction = hasAction;
        this.button = button;
        this.sendTime = sendTime;
        this.ext = ext;
    }

    /**
     * Leaves every numeric field at 0 and every object field at null. A scene of 0 equals
     * SCENE_BOOK_UPDATE, a hasAction of 0 equals HAS_NO_ACTION and a notifyType of 0 equals
     * NOTIFY_TYPE_INNER.
     */
    public Message() {
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserParam() {
        return userParam;
    }

    public void setUserParam(String userParam) {
        this.userParam = userParam;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getHasAction() {
        return hasAction;
    }

    public void setHasAction(int hasAction) {
        this.hasAction = hasAction;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    /**
     * True only when hasAction equals HAS_ACTION (1); for example, hasAction 0 or 2 gives false.
     */
    public boolean isClickDetail() {
        return hasAction == HAS_ACTION;
    }

    /**
     * Classification rests on scene alone: scene 6 is an activity message, while scene 0 or 13 is
     * not.
     */
    public boolean isActivityMessage() {
        return scene == SCENE_OPP_ACT;
    }

    /**
     * Defined as the complement of isActivityMessage, so every scene other than SCENE_OPP_ACT
     * counts as a reminder, including codes that no constant defines.
     */
    public boolean isRemindMessage() {
        return !isActivityMessage();
    }

    /**
     * Only activity messages with non-empty params are checked; reminders and messages with empty
     * params reach the final return false.
     */
    public boolean isOutOfDate() {
        if (!isRemindMessage() && !StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                // optLong yields 0 when endTime is absent, so such a message counts as expired.
                // For example, endTime 1000 against a server time of 2000 gives true, and endTime
                // 3000 gives false.
                return json.optLong("endTime") <= DateTimeUtil.getServerTime();
            } catch (JSONException e) {
                // Malformed JSON is logged and passed to ExceptionHandler, then control falls
                // through so the message is reported as not expired.
                Logging.e("MessageModule", "message params参数格式有误");
                ExceptionHandler.handle(e);
            }
        }
        return false;
    }

    /**
     * The join is done by UrlUtils.resolveUrl, with the OSS base read from AppConfigHelper at call
     * time, so the result follows the current app configuration.
     */
    public String absoluteImgUrl() {
        return UrlUtils.resolveUrl(AppConfigHelper.getOssUrl(), imgUrl);
    }

    @Override
    public String toString() {
        // Lists every field except iconUrl, with string fields quoted.
        return "Message{" +
                "dbId=" + dbId +
                ", msgId='" + msgId + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", userType=" + userType +
                ", userParam='" + userParam + '\'' +
                ", scene=" + scene +
                ", params='" + params + '\'' +
                ", notifyType=" + notifyType +
                ", hasAction=" + hasAction +
                ", button='" + button + '\'' +
                ", sendTime=" + sendTime +
                ", ext='" + ext + '\'' +
                '}';
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int compareTo(@NonNull Message other) {
        // Orders by sendTime ascending and reduces the difference to its sign: sendTime 5 against
        // 3 gives 1, 3 against 5 gives -1, and equal times give 0.
        long res = this.sendTime - other.sendTime;
        if (res > 0) {
            return 1;
        } else if (res < 0) {
            return -1;
        }
        return 0;
    }
}
