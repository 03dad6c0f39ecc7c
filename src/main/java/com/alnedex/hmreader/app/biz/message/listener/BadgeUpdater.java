package com.alnedex.hmreader.app.biz.message.listener;

/**
 * Updates the unread badge of a message tab.
 */
public interface BadgeUpdater {

    void updateBadge(boolean isAdd, int tabIndex, int count);
}
