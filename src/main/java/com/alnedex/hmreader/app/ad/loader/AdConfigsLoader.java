/*
 * Fetches ad configs from the network, keeps the raw reply in the file cache, and on success
 * stores the parsed configs in AdHelper.adConfigs before telling the listener. When the request
 * fails and a listener is set, the same callback is handed to the cache loader, so cached configs
 * follow the same success path.
 */
package com.alnedex.hmreader.app.ad.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.ad.AdHelper;
import com.alnedex.hmreader.app.ad.config.AdConfigsModel;
import com.alnedex.hmreader.app.ad.domain.AppAdConfigs;
import com.alnedex.hmreader.app.ad.listener.AppAdConfigsListener;

/**
 * 广告配置请求
 */
public class AdConfigsLoader {

    private AppAdConfigsListener loadListener;

    public void load() {
        AdConfigsModel.loadAdConfigs(new ActionCallback<AppAdConfigs>() {
            @Override
            public void onStart() {
                super.onStart();
                if (loadListener != null) loadListener.onLoadStart();
            }

            @Override
            public void onRawResponse(String rawResult) {
                super.onRawResponse(rawResult);
                AdConfigsModel.writeCachedConfigs(rawResult);
            }

            @Override
            public void onResponse(AppAdConfigs adConfigs) {
                handleConfigs(adConfigs);
            }

            @Override
            public void onFailure(IflyException exception) {
                if (loadListener != null) {
                    AdConfigsModel.loadCachedAdConfigs(this);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loadListener != null) loadListener.onLoadFailed();
            }

            private void handleConfigs(AppAdConfigs adConfigs) {
                // The shared static field is set before the listener runs, so the listener can
                // already read the new configs from AdHelper.
                AdHelper.adConfigs = adConfigs;

                if (loadListener != null) loadListener.onConfigsLoaded(adConfigs);
            }

        });
    }
}
