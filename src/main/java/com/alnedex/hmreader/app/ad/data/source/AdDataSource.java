/*
 * Contract an ad provider fills in: load answers for one ad slot through its listener, and the
 * track calls take the ad with the view showing it.
 */
package com.alnedex.hmreader.app.ad.data.source;

import android.content.Context;
import android.view.View;

import com.alnedex.hmreader.app.ad.domain.AdData;
import com.alnedex.hmreader.app.ad.domain.AdParam;
import com.alnedex.hmreader.app.ad.listener.AdDataListener;

/**
 * 广告数据来源：加载广告数据，并上报曝光和点击
 */
public interface AdDataSource {

    void load(Context context, AdParam param, AdDataListener listener);

    void trackImpression(AdData data, View view);

    void trackClick(AdData data, View view);
}
