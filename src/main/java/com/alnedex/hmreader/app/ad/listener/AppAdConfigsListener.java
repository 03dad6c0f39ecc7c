/*
 * Callbacks for loading the app ad configuration: start, success with the configs, and failure.
 */
package com.alnedex.hmreader.app.ad.listener;

import com.alnedex.hmreader.app.ad.domain.AppAdConfigs;

public interface AppAdConfigsListener {

    void onLoadStart();

    void onConfigsLoaded(AppAdConfigs adConfigs);

    void onLoadFailed();
}
