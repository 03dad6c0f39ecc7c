/*
 * Process-wide static slots for the current channel list and a pending one. The setters store the
 * given list reference as it is, and nothing here synchronizes access.
 */
package com.alnedex.hmreader.app.biz.book.store.holder;

import com.alnedex.hmreader.app.biz.book.domain.Channel;

import java.util.List;

public class ChannelHolder {
    private static List<Channel> channels;
    private static List<Channel> pendingChannels;

    public static void setChannels(List<Channel> channels) {
        ChannelHolder.channels = channels;
    }

    public static List<Channel> getChannels() {
        return channels;
    }

    public static void setPendingChannels(List<Channel> pendingChannels) {
        ChannelHolder.pendingChannels = pendingChannels;
    }
}
