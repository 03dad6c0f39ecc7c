/*
 * Result of an unread-message query: a count, the newest title and two flags.
 */
package com.alnedex.hmreader.app.biz.message.domain;

public class UnreadMessageBundle {

    public int unreadCount;

    public String latestTitle;

    public boolean hasUnreadMessage;
    public boolean hasUnreadNotice;
}
