package com.alnedex.hmreader.app.biz.nightmode;

import android.app.Application;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.iflytek.lab.skin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The night mode switch loads the night skin package that the app ships (libskinres.so among its
 * native libraries): a skinned catalog title turns to its night colour, and the day skin brings
 * the app's own colour back.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    private final List<String> results = new ArrayList<>();

    private void awaitResult(int count) throws InterruptedException {
        for (int i = 0; i < 100 && results.size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void nightSkinRecoloursASkinnedViewAndDaySkinRestoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the skin the app applies at start
        ShadowLooper.idleMainLooper();
        // installed in the app's lib folder, as a device unpacks its native libraries (the test
        // device has no native library folder)
        File skin = new File(app.getFilesDir().getParent(), "lib/libskinres.so");
        skin.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/lib/libskinres.so")) {
            Files.copy(in, skin.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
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
        // a chapter title of the catalog, skinned as CatalogAdapter does it
        TextView title = new TextView(app);
        SkinManager.with(title).setViewAttrs("textColor", R.color.detail_black);

        helper.loadNightSkin();
        awaitResult(1);
        SkinManager.getInstance().applySkin(title, false);
        assertEquals(0xFF8A8A8A, title.getCurrentTextColor());

        helper.restoreDefaultSkin();
        awaitResult(2);
        SkinManager.getInstance().applySkin(title, false);
        assertEquals(app.getResources().getColor(R.color.detail_black), title.getCurrentTextColor());
        assertEquals("[loaded, loaded]", results.toString());
    }
}
