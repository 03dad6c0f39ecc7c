package com.alnedex.hmreader.app.biz.nightmode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The night mode switch: without a night skin package on the device the switch reports a
 * failure, and switching back to day loads the app's own skin.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    @Test
    public void nightSkinMissingFailsAndDaySkinLoads() throws Exception {
        // the skin the app applies at start
        ShadowLooper.idleMainLooper();
        final List<String> results = new ArrayList<>();
        NightModeHelper helper = NightModeHelper.getInstance();
        helper.registerListener(new NightModeHelper.SkinChangeListener() {
            @Override
            public void onSkinLoaded() {
                results.add("loaded");
            }

            @Override
            public void onSkinLoadFailed() {
                results.add("failed");
            }
        });

        helper.loadNightSkin();
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        helper.restoreDefaultSkin();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("[failed, loaded]", results.toString());
    }
}
