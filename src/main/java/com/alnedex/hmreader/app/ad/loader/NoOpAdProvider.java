/*
 * Ignores every load request: load does nothing, so the listener never gets a shown, failed or
 * clicked event and no view appears.
 */
package com.alnedex.hmreader.app.ad.loader;

import android.content.Context;

import com.alnedex.hmreader.app.ad.domain.AdParam;
import com.alnedex.hmreader.app.ad.listener.AdEventListener;

/**
 * 无操作广告提供方
 */
class NoOpAdProvider implements AdProvider {

    private Context context;

    NoOpAdProvider(Context context) {
        this.context = context;
    }

    @Override
    public void load(Context context, AdParam param, AdEventListener listener) {

    }
}
