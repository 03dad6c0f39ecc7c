/*
 * Data holder for one message: cover image, link page, link tip and link type, content, id, style,
 * title, update time and a read flag.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

@Keep
public class MsgInfo {

    /**
     * Every String field starts as empty text, so the getters of a new instance return empty text
     * instead of null. Only a setter given null changes that.
     */
    private String coverUrl = "";  //图片url

    private String linkPage = "";

    private String linkPageTip = "";

    private String linkType = "";

    private String messageContent = "";  //内容

    private String messageId = "";   //消息id

    /**
     * messageStyle has no initializer, so it starts at 0.
     */
    private int messageStyle;

    private String messageTitle = "";

    private String updateTime = "";

    /**
     * A new message starts as unread until setRead(true) is called.
     */
    private boolean read = false;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLinkPage() {
        return linkPage;
    }

    public String getLinkPageTip() {
        return linkPageTip;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getMessageStyle() {
        return messageStyle;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setLinkPage(String linkPage) {
        this.linkPage = linkPage;
    }

    public void setLinkPageTip(String linkPageTip) {
        this.linkPageTip = linkPageTip;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageStyle(int messageStyle) {
        this.messageStyle = messageStyle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    /**
     * This setter is the only way to change the read flag after construction.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
