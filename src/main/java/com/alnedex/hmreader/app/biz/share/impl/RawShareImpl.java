/*
 * Adapts RawShare onto one PlatformSharer. The constructor creates the sharer and gives it the
 * content and callback, so both are set before any interface method can run. Each method then
 * starts one platform share, or, in getChannelName, reads the sharer's URL.
 */
package com.alnedex.hmreader.app.biz.share.impl;

import android.content.Context;

import com.alnedex.hmreader.app.biz.share.RawShare;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;
import com.alnedex.hmreader.app.biz.share.b.PlatformSharer;

public class RawShareImpl implements RawShare {

    /**
     * Final and created in the constructor; every method of the class delegates to it.
     */
    private final PlatformSharer controller;

    public RawShareImpl(Context context, ShareContent content, ShareCallback callback) {
        this.controller = new PlatformSharer(context);
        this.controller.setContent(content);
        this.controller.setCallback(callback);
    }

    /**
     * 朋友圈
     */
    @Override
    public void start() {
        controller.shareToWechatMoments();
    }

    /**
     * 微信好友
     */
    @Override
    public void stop() {
        controller.shareToWechat();
    }

    @Override
    public void pause() {
        controller.shareToQq();
    }

    @Override
    public void resume() {
        controller.shareToQZone();
    }

    /**
     * 新浪微博
     */
    @Override
    public void cancel() {
        controller.shareToSinaWeibo();
    }

    /**
     * 分享链接
     */
    @Override
    public String getChannelName() {
        return controller.getUrl();
    }

}
