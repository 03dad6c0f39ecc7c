/*
 * Loads ad data through a new data source and, once it arrives, builds an AdView and turns the
 * view's events into calls on the caller's AdEventListener. Showing waits for the image: a loaded
 * image reports the ad as shown, and a failed one reports failure with code -10000, the same code
 * used when the data itself fails. Attaching records an impression, and a touch records the click,
 * opens the ad's target and reports the click to reading statistics. openAdTarget prefers the deep
 * link and falls back to the landing page in the app's web view.
 */
package com.alnedex.hmreader.app.ad.loader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.ad.data.source.AdDataSource;
import com.alnedex.hmreader.app.ad.data.source.AdDataSourceImpl;
import com.alnedex.hmreader.app.ad.domain.AdData;
import com.alnedex.hmreader.app.ad.domain.AdParam;
import com.alnedex.hmreader.app.ad.listener.AdDataListener;
import com.alnedex.hmreader.app.ad.listener.AdEventListener;
import com.alnedex.hmreader.app.ad.ui.AdView;
import com.alnedex.hmreader.app.biz.book.report.BookReadStat;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.common.util.ExceptionHandler;

/**
 * 默认广告提供方
 *
 */
class DefaultAdProvider implements AdProvider {

    @Override
    public void load(final Context context, final AdParam param, final AdEventListener listener) {
        // The view listener keeps this same data source, so impression and click tracking go
        // through the instance that loaded the data.
        final AdDataSource dataSource = new AdDataSourceImpl();
        dataSource.load(context, param, new AdDataListener() {

            @Override
            public void onDataLoaded(final AdData data) {
                // With no listener nothing is built, and the loaded data is dropped.
                if (listener != null) {
                    final AdView view = new AdView(context);
                    view.setAdData(data);
                    view.setAdParam(param);
                    view.setOnAdListener(new AdView.AdViewListener() {

                        @Override
                        public void onImageLoaded(Bitmap bmp) {
                            listener.onAdShown(view);
                        }

                        @Override
                        public void onImageLoadFailed() {
                            IflyException e = new IflyException("-10000", "加载广告失败");
                            listener.onAdFailed(param, e);
                        }

                        @Override
                        public void onAttached() {
                            dataSource.trackImpression(data, view);
                        }

                        @Override
                        public void onAdTouched() {
                            // Tracking runs first, then the target opens, then the listener and
                            // the statistics report, which is keyed by the ad unit id.
                            dataSource.trackClick(data, view);
                            openAdTarget(context, data);
                            listener.onAdClicked(view);
                            BookReadStat.reportReaderAdClick(param.unitId);
                        }

                        @Override
                        public void onCloseClicked() {
                            // Tapping close calls onVipRequired, not onAdClosed; onAdClosed comes
                            // only from onHidden.
                            listener.onVipRequired(view);
                        }

                        @Override
                        public void onHidden() {
                            listener.onAdClosed(view);
                        }

                        @Override
                        public void onCountdownFinished() {
                            listener.onAdRequested();
                        }

                    });
                }
            }

            @Override
            public void onDataFailed() {
                if (listener != null) {
                    IflyException e = new IflyException("-10000", "加载广告失败");
                    listener.onAdFailed(param, e);
                }
            }
        });
    }

    private static void openAdTarget(Context context, AdData adData) {
        try{
            boolean isOpen = false;
            String deepLink = adData.deeplink;
            if (!StringUtils.isBlank(deepLink)) {
                try {
                    Intent itn = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                    // context that is not an activity, such as the application context.
                    itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    itn.setData(Uri.parse(deepLink));
                    context.startActivity(itn);
                    isOpen = true;
                } catch (Exception e) {
                    // If no app handles the link or starting it throws, isOpen stays false and the
                    // landing page is tried next; when both are blank nothing opens.
                    isOpen = false;
                    ExceptionHandler.handle(e);
                }
            }

            if (!isOpen) {
                String landingUrl = adData.landingUrl;
                if (!StringUtils.isBlank(landingUrl)) {
                    //打开着陆页
                    HMWebViewActivity.start(context, "", landingUrl);
                }
            }

        }catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

}
