/*
 * Switches SkinManager, a singleton, between the app's resources and a skin package, then repaints
 * views that have skin attributes. setUp initialises the manager and calls restoreDefault, so each
 * test starts on the app's resources whatever an earlier test loaded. It binds title's textColor
 * to gray_3 and cover's drawShadow to color_night_shadow under one FrameLayout. load copies the
 * package out of the test resources and waits for loadAPKSkin's listener. applySkin then repaints
 * the bound views from whichever resources are current, so each colour check follows a load or a
 * restore.
 */
package com.iflytek.lab.skin;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.R;
import com.iflytek.lab.skin.view.ShadowImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The skin switched between day (the app's resources) and night (a skin package whose colours
 * have the app's names; night-skin.apk holds gray_3 #FFAAAAAA and color_night_shadow), applied
 * to skinned views as the app's screens apply it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IflyApplication.class)
public class SkinManagerTest {

    private Context context;
    private SkinManager skinManager;
    private FrameLayout root;
    private TextView title;
    private ShadowImageView cover;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        skinManager = SkinManager.getInstance();
        skinManager.init(context);
        skinManager.restoreDefault(null, null);

        root = new FrameLayout(context);
        title = new TextView(context);
        cover = new ShadowImageView(context);
        root.addView(title);
        root.addView(cover);
        SkinManager.with(title).setViewAttrs("textColor", R.color.gray_3);
        SkinManager.with(cover).addViewAttrs("drawShadow", R.color.color_night_shadow);
    }

    private String nightSkinPath() throws Exception {
        // The package is written into the app's files folder under this name, and loadAPKSkin is
        // given that path.
        File file = new File(context.getFilesDir(), "libskinres.so");
        try (InputStream in = getClass().getResourceAsStream("night-skin.apk")) {
            // REPLACE_EXISTING lets several calls, within a test or across tests, overwrite the
            // same file.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    /** Loads the skin and waits for the listener; returns "success" or "fail". */
    private String load(String path) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        skinManager.loadAPKSkin(path, new ILoadSkinListener() {
            @Override
            public void onLoadStart(String name) {
            }

            @Override
            public void onLoadSuccess(String name) {
                result.set("success");
                done.countDown();
            }

            @Override
            public void onLoadFail(String name) {
                result.set("fail");
                done.countDown();
            }
        });
        // If neither callback fires within ten seconds, the test fails here instead of returning
        // null.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void switchesBetweenDayAndNight() throws Exception {
        int dayColor = context.getResources().getColor(R.color.gray_3);
        // With the default resources, title shows the app's gray_3 and the cover has no colour
        // filter.
        skinManager.applySkin(root, true);
        assertEquals(dayColor, title.getCurrentTextColor());
        assertNull(cover.getColorFilter());

        assertEquals("success", load(nightSkinPath()));
        assertFalse(skinManager.getResourceManager().isDefault());
        skinManager.applySkin(root, true);
        // After the load, the same name gray_3 resolves to the package's #FFAAAAAA, and drawShadow
        // gives the cover a colour filter.
        assertEquals(0xFFAAAAAA, title.getCurrentTextColor());
        assertNotNull(cover.getColorFilter());

        skinManager.restoreDefault(null, null);
        assertTrue(skinManager.getResourceManager().isDefault());
        skinManager.applySkin(root, true);
        assertEquals(dayColor, title.getCurrentTextColor());
        assertNull(cover.getColorFilter());
    }

    @Test
    public void aMissingSkinPackageFailsAndKeepsTheSkin() throws Exception {
        // Loading a path with no file reports fail, and the resources stay on the defaults.
        assertEquals("fail", load(new File(context.getFilesDir(), "none.so").getPath()));
        assertTrue(skinManager.getResourceManager().isDefault());
    }

    @Test
    public void aNameMissingFromTheSkinFallsBackToTheApp() throws Exception {
        // The test relies on color_999999 being absent from the package, so after the night load
        // the lookup by name must fall back to the app's own colour.
        SkinManager.with(title).setViewAttrs("textColor", R.color.color_999999);
        assertEquals("success", load(nightSkinPath()));
        skinManager.applySkin(title, false);
        assertEquals(context.getResources().getColor(R.color.color_999999), title.getCurrentTextColor());
    }

    @Test
    public void registeredHandlersApplyTheirAttributes() throws Exception {
        final AtomicReference<Integer> applied = new AtomicReference<>();
        // The handler reads the colour by both id and name through the resource manager it is
        // given, so the same lookup follows whichever skin is current. Applied straight away, it
        // sees the app's gray_3; after the night load, applying from root reaches the cover and it
        // sees 0xFFAAAAAA.
        skinManager.registerSkinAttrHandler("tint", (view, attr, rm) ->
                applied.set(rm.getColor(attr.mAttrValueRefId, attr.mAttrValueRefName)));
        SkinManager.with(cover).addViewAttrs("tint", R.color.gray_3).applySkin(false);
        assertEquals(Integer.valueOf(context.getResources().getColor(R.color.gray_3)), applied.get());
        assertEquals("success", load(nightSkinPath()));
        skinManager.applySkin(root, true);
        assertEquals(Integer.valueOf(0xFFAAAAAA), applied.get());
    }
}
