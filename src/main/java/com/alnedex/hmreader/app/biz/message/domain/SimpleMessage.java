/*
 * Plain holder for a message's id, times, type, title and user fields, kept intact under code
 * shrinking by @Keep.
 */
package com.alnedex.hmreader.app.biz.message.domain;

import android.support.annotation.Keep;

@Keep
public class SimpleMessage {
    public String msgId;

    public long sendTime;


    public int msgType;


    public long endTime;

    /**
     * 消息标题
     */
    public String title;

    public String userParam;

    public String userType;


}
