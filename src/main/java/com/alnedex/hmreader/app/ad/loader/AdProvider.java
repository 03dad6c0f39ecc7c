package com.alnedex.hmreader.app.ad.loader;

import android.content.Context;

import com.alnedex.hmreader.app.ad.domain.AdParam;
import com.alnedex.hmreader.app.ad.listener.AdEventListener;

/**
 * 广告提供方
 *
 */
public interface AdProvider {

    /**
     * 加载广告接口
     */
    void load(Context context, AdParam adParam, AdEventListener listener);
}
