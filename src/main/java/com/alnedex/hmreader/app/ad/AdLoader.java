package com.alnedex.hmreader.app.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.alnedex.hmreader.app.ad.container.AdContainerHost;

public interface AdLoader {

    /**
     * 设置请求广告超时时间
     */
    void setTimeout(int seconds);

    /**
     * 加载广告
     * @param adId 广告ID
     * @param container 包含广告的容器view
     */
    void loadAd(Context activity, String adId, ViewGroup container, AdContainerHost host);

    /**
     * 取消广告请求
     */
    void cancel();
}
