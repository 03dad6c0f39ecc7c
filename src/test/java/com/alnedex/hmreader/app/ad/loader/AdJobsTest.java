package com.alnedex.hmreader.app.ad.loader;

import android.app.Application;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.ad.domain.AdParam;
import com.alnedex.hmreader.app.ad.listener.AdEventAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * An ad position picks its provider by platform type; the ad network has no ad to show, so the
 * listener hears that the ad failed and nothing is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @Test
    public void providerByPlatformAndNetworkWithoutAdReportsFailure() {
        Application app = RuntimeEnvironment.getApplication();
        AdParam param = new AdParam();
        param.platformType = "2";
        // Type "2" maps to a provider that loads nothing.
        assertTrue(AdProviderFactory.createProvider(app, param) instanceof NoOpAdProvider);

        param.platformType = "1";
        param.unitId = "unit";
        // An array so the anonymous listener can store what it receives.
        final AdParam[] failed = new AdParam[1];
        AdProviderFactory.createProvider(app, param).load(app, param, new AdEventAdapter() {
            @Override
            public void onAdFailed(AdParam adParam, IflyException e) {
                failed[0] = adParam;
            }
        });
        // Checks the same instance, not a copy. It is asserted right after load, so the failure
        // must be reported before load returns.
        assertSame(param, failed[0]);
    }
}
