/*
 * Gives AdEventListener implementations empty defaults, so subclasses override only the events
 * they need; onAdClosed only logs. onVipRequired is the one method with real behaviour. When the
 * ad view's context is an HMBaseActivity, it opens the VIP purchase flow through the user module.
 * Depending on the result code, it then removes the ad view from its parent and reports the
 * removal through onAdClosed.
 */
package com.alnedex.hmreader.app.ad.listener;

import android.content.Context;
import android.view.ViewGroup;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.ad.domain.AdParam;
import com.alnedex.hmreader.app.ad.ui.AdView;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.vip.listener.PayResultListener;
import com.alnedex.hmreader.app.biz.user.vip.listener.VipStatusListener;

public abstract class AdEventAdapter implements AdEventListener {

    @Override
    public void onAdRequested() {

    }

    @Override
    public void onAdShown(AdView adView) {

    }

    @Override
    public void onAdFailed(AdParam adParam, IflyException e) {

    }

    @Override
    public void onAdClicked(AdView adView) {

    }

    @Override
    public void onAdClosed(AdView adView) {
        Logging.d("advert", "广告被关闭了");
    }

    @Override
    public void onVipRequired(final AdView adView) {
        // If the context is not an HMBaseActivity, for example a wrapped context, nothing happens.
        Context context = adView.getContext();
        if (context instanceof HMBaseActivity) {
            final HMBaseActivity activity = (HMBaseActivity) context;
            ModuleRegistry.getUserModule().openVIP(activity, new PayResultListener() {
                        @Override
                        public void onPayResult(int resultCode) {
                            // Result 2 queries VIP info again, with the flag passed as given, and
                            // removes the ad only if the returned status says VIP. Result 3
                            // removes the ad directly. Any other code is only logged.
                            if (resultCode == 2) {
                                ModuleRegistry.getUserModule().queryVIPInfo(true, new VipStatusListener() {
                                    @Override
                                    public void onStatus(VipStatus vipStatus) {
                                        if (vipStatus != null && vipStatus.isVip()) {
                                            removeAdView(adView);
                                        }
                                    }

                                    @Override
                                    public void onError(IflyException e) {

                                    }
                                });
                            } else if (resultCode == 3) {
                                removeAdView(adView);
                            } else {
                                Logging.d("devlog", "RESULT_FAILED");
                            }
                        }
                    },
                    "7", activity.getLogBundle());
        }
    }


    /**
     * The view is removed only while it is still attached to a parent. Calling onAdClosed
     * afterwards lets subclass overrides react. A second call does nothing, because the parent is
     * then null.
     */
    private void removeAdView(AdView adView) {
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
            onAdClosed(adView);
        }
    }
}
