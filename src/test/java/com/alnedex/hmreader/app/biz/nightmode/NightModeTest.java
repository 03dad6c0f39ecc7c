package com.alnedex.hmreader.app.biz.nightmode;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.backend.BackendTestApp;
import com.iflytek.lab.skin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The night mode switch loads the night skin package that the app ships (libskinres.so among its
 * native libraries): a skinned catalog title turns to its night colour, and the day skin brings
 * the app's own colour back. The mine tab's night mode row switches it.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    private final List<String> results = new ArrayList<>();

    /**
     * Waits up to 100 rounds of a 20 ms sleep plus 100 ms of main-looper time. It returns without
     * failing if the count is never reached, which leaves the asserts after it to fail.
     */
    private void awaitResult(int count) throws InterruptedException {
        for (int i = 0; i < 100 && results.size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Installed in the app's lib folder, as a device unpacks its native libraries (the test device
     * has no native library folder).
     */
    private void installSkin(Application app) throws Exception {
        // REPLACE_EXISTING lets both tests install into the same path, and mkdirs covers a missing
        // lib folder. If the resource is missing from the test classpath, in is null and the copy
        // throws.
        File skin = new File(app.getFilesDir().getParent(), "lib/libskinres.so");
        skin.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/lib/libskinres.so")) {
            Files.copy(in, skin.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    @Config(application = BackendTestApp.class)
    public void mineTabRowSwitchesTheSkin() throws Exception {
        FragmentActivity main = Screens.launch(3);
        installSkin(main.getApplication());
        TextView row = main.findViewById(R.id.night_mode_text);
        assertEquals("夜间模式", row.getText().toString());

        main.findViewById(R.id.night_mode_btn).performClick();
        // The night skin loads asynchronously, so the test waits until the resource manager is off
        // the default.
        Screens.waitFor("night skin", () -> !SkinManager.getInstance().getResourceManager().isDefault());
        assertTrue(ReadSettings.isNightMode(main));
        assertEquals("日间模式", row.getText().toString());

        main.findViewById(R.id.night_mode_btn).performClick();
        // Going back to the day skin is checked right after the click, with no wait.
        assertTrue(SkinManager.getInstance().getResourceManager().isDefault());
        assertFalse(ReadSettings.isNightMode(main));
        assertEquals("夜间模式", row.getText().toString());
    }

    @Test
    public void nightSkinRecoloursASkinnedViewAndDaySkinRestoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the skin the app applies at start
        ShadowLooper.idleMainLooper();
        installSkin(app);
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
        // Registers textColor against detail_black so applySkin can swap in the current skin's
        // value for it.
        SkinManager.with(title).setViewAttrs("textColor", R.color.detail_black);

        helper.loadNightSkin();
        awaitResult(1);
        SkinManager.getInstance().applySkin(title, false);
        assertEquals(0xFF8A8A8A, title.getCurrentTextColor());

        helper.restoreDefaultSkin();
        awaitResult(2);
        SkinManager.getInstance().applySkin(title, false);
        assertEquals(app.getResources().getColor(R.color.detail_black), title.getCurrentTextColor());
        // Restoring the default skin also reports onSkinLoaded, and neither load may report a
        // failure.
        assertEquals("[loaded, loaded]", results.toString());
    }
}
