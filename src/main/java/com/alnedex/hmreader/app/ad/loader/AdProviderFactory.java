/*
 * Picks an ad provider by the parameter's platform type string: "2" gets a provider that does
 * nothing, and any other value gets the default one.
 */
package com.alnedex.hmreader.app.ad.loader;

import android.content.Context;

import com.alnedex.hmreader.app.ad.domain.AdParam;

/**
 * 广告提供方创建工厂
 *
 */
public class AdProviderFactory {

    public static AdProvider createProvider(Context context, AdParam adParam) {
        if (adParam == null) throw new IllegalArgumentException("advert is null");

        AdProvider provider;
        switch (adParam.platformType) {
            case "2":
                provider = new NoOpAdProvider(context);
                break;
            default:
                provider = new DefaultAdProvider();
                break;
        }
        return provider;
    }
}
