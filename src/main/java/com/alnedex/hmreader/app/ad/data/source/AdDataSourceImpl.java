// Stand-in for the ad network behind the default ad provider (not served): it has no ad to show,
// so every load ends in onDataFailed and nothing is tracked.
package com.alnedex.hmreader.app.ad.data.source;

import android.content.Context;
import android.view.View;

import com.alnedex.hmreader.app.ad.domain.AdData;
import com.alnedex.hmreader.app.ad.domain.AdParam;
import com.alnedex.hmreader.app.ad.listener.AdDataListener;

public class AdDataSourceImpl implements AdDataSource {

    @Override
    public void load(Context context, AdParam param, AdDataListener listener) {
        // A null listener is accepted, and the load then tells no one.
        if (listener != null) {
            // Every load fails at once, on the caller's thread, before load returns.
            listener.onDataFailed();
        }
    }

    /**
     * No ad is ever loaded, so there is never an impression or click to report.
     */
    @Override
    public void trackImpression(AdData data, View view) {
    }

    @Override
    public void trackClick(AdData data, View view) {
    }
}
