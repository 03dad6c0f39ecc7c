/*
 * Loads the channel list from the network when connected and from a file cache otherwise, then
 * passes it to a ChannelLoadCallback and to ChannelHolder. One callback serves both sources: a raw
 * network response is saved to the cache, and the first failure retries once from the cache
 * through the same callback. After that retry, only an error whose code is -7777 reaches the view.
 */
package com.alnedex.hmreader.app.biz.book.store.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.BizModules;
import com.alnedex.hmreader.app.biz.book.domain.Channel;
import com.alnedex.hmreader.app.biz.book.store.callback.ChannelLoadCallback;
import com.alnedex.hmreader.app.biz.book.store.filecache.ChannelFileCache;
import com.alnedex.hmreader.app.biz.book.store.holder.ChannelHolder;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.List;

/**
 * 频道列表加载
 */

public class ChannelPresenter {

    private ChannelFileCache channelRepository;

    private ChannelLoadCallback channelView;

    public ChannelPresenter(ChannelLoadCallback channelCallback) {
        channelView = channelCallback;
        channelRepository = new ChannelFileCache();
    }

    public void loadChannels() {
        Logging.d("ChannelPresenter", "测试ABTEST ChannelPresenter value = " + BizModules.getABTestModule().queryAbTestValue("pages"));
        // Read once, so the cache save in onRawResponse uses the connection state from the start
        // of the load, not at response time.
        final boolean connectNetwork = IflyHelper.isConnectNetwork(HMApp.getApp());
        ActionCallback<List<Channel>> callback = new ActionCallback<List<Channel>>() {
            // A new callback is made per loadChannels call, so each load gets one cache retry.
            private boolean retried;

            @Override
            public void onResponse(List<Channel> response) {
                deliver(response);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (channelView != null) channelView.onLoadStart();
            }

            public void deliver(List<Channel> channels) {
                if (channelView != null) {
                    channelView.onLoaded(channels);
                    // The shared holder is updated only when a view is attached.
                    ChannelHolder.setChannels(channels);
                }
            }

            @Override
            public void onRawResponse(String json) {
                super.onRawResponse(json);
                if (connectNetwork) channelRepository.saveToCache(json);
            }

            @Override
            public void onFailure(IflyException exception) {
                if (retried) {
                    // Other failures after the retry are not reported to the view.
                    if (exception != null && "-7777".equals(exception.getCode())) {
                        if (channelView != null) channelView.onError(exception);
                    }
                } else {
                    // 首次失败时改为从缓存读取
                    retried = true;
                    // Reusing this callback means a failed cache read comes back with retried set,
                    // which ends the chain instead of looping.
                    channelRepository.loadFromCache(this);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (channelView != null) channelView.onLoadComplete();
            }
        };
        if (connectNetwork) {
            channelRepository.loadFromNetwork(callback);
        } else {
            // Offline loads go straight to the cache, so a failure there already counts as the
            // first failure and leads to one more cache read.
            channelRepository.loadFromCache(callback);
        }
    }
}
