/*
 * Receives the stages of a channel-list load: its start, the loaded channels or an error, and its
 * completion.
 */
package com.alnedex.hmreader.app.biz.book.store.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.domain.Channel;

import java.util.List;

public interface ChannelLoadCallback {
    void onLoadStart();

    void onLoaded(List<Channel> channels);

    void onError(IflyException e);

    void onLoadComplete();
}
