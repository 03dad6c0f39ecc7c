/*
 * Holds the ad configuration in a public static field and exposes native-ad creation and release
 * entry points, neither of which does any work here.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;

import com.alnedex.hmreader.app.ad.baidu.BaiduNativeADView;
import com.alnedex.hmreader.app.ad.domain.AppAdConfigs;

public class AdHelper {

    public static AppAdConfigs adConfigs;

    private static final String TAG = AdHelper.class.getName();

    // native ads are disabled; always returns null
    public static BaiduNativeADView createNativeAd(Activity ctx, int adType, int vendor, BaiduNativeADView.AdListener listener) {
        return null;
    }

    public static void release() {
    }

}
