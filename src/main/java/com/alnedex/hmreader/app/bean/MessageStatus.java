/*
 * Plain record of one read message: a nullable Long id and the message id, each reachable through
 * its public field or through a getter and setter.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 已读消息的记录。
 */
public class MessageStatus {

    public Long id;
    public String msgId;

    public MessageStatus() {
    }

    public MessageStatus(Long id, String msgId) {
        this.id = id;
        this.msgId = msgId;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

}
