package com.alnedex.hmreader.app.ad.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.ad.domain.AdParam;
import com.alnedex.hmreader.app.ad.ui.AdView;

/**
 * 广告事件Listener
 */
public interface AdEventListener {
    /**
     * 广告开始请求
     */
    void onAdRequested();

    /**
     * 广告请求失败时回调
     *
     * @param adParam   广告参数
     * @param exception 异常信息
     */
    void onAdFailed(AdParam adParam, IflyException exception);

    /**
     * 广告显示时回调
     *
     * @param adView 广告view
     */
    void onAdShown(AdView adView);

    /**
     * 广告被点击时回调
     *
     * @param adView 广告view
     */
    void onAdClicked(AdView adView);

    /**
     * 广告被关闭时回调
     *
     * @param adView 广告view
     */
    void onAdClosed(AdView adView);

    /**
     * 点击去除广告时回调
     *
     * @param adView 广告view
     */
    void onVipRequired(AdView adView);

}
