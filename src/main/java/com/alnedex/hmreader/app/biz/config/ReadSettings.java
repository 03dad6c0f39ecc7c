/*
 * Holds the reader's display settings as static fields: theme, font size, font, flip mode,
 * brightness and volume-key control. They are read once from a private SharedPreferences file and
 * written back whenever one changes. Most getters and setters call ensureSettingsLoaded first,
 * which reads the prefs only while settingsLoaded is false; invalidateCache clears that flag and
 * drops the cached typeface and paints, so the next access reloads them. Each setter changes one
 * field, then saveSettings writes all fields together. The class also builds text paints and a
 * lazily created PageConfig holding page padding and screen size.
 */
package com.alnedex.hmreader.app.biz.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.widget.bookview.canvas.HMTextPaint;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.domain.ReadingTheme;
import com.alnedex.hmreader.app.biz.book.reading.settings.theme.ThemeManager;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.ChapterNamePage;
import com.alnedex.hmreader.common.widget.ReadMenuView;

public class ReadSettings {

    /**
     * This is 26dp converted to pixels once, when the class initializes, so HMApp must already be
     * available by then. It is used as the text size of createFontPaint, not as a margin.
     */
    private static final int leftMarginPx = CommonUtils.dp2px(HMApp.getApp(), 26f);
    private static TextPaint textPaint;

    private static boolean verticalFlip = false;
    /**
     * This default of 2 matches the default used when loading, so an unset preference and a fresh
     * process agree.
     */
    private static int flipMode = 2;
    private static ReadingTheme theme;
    /**
     * Stored in menu units, not pixels; toScaledPixels turns it into pixels.
     */
    public static int fontSize = 36;

    public static float brightness = 0.5f;
    private static boolean useSystemBrightness = true;

    private static boolean volumeKeyControl = true;
    private static boolean useSystemFont = false;
    public static String systemFontName = "";
    public static String systemFontPath = "";
    public static String fontId = "";

    private static PageConfig pageConfig;

    /**
     * Guards loadSettings so the prefs are read once, until invalidateCache resets this flag.
     */
    private static boolean settingsLoaded = false;

    private static String typefacePath;
    private static Typeface typeface;

    private ReadSettings() {
    }

    public static void ensureSettingsLoaded(Context context) {
        loadSettings(context, true);
    }

    /**
     * Passing checkLoaded false forces a reread even when the settings are already loaded.
     */
    public static void loadSettings(Context context, boolean checkLoaded) {
        try {
            if (checkLoaded && settingsLoaded) {
                return;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(getSettingsPrefsName(), Context.MODE_PRIVATE);
            String themeName = sharedPreferences.getString("theme", "white");
            int fs = sharedPreferences.getInt("font_size", 36);
            // a stored size that is not offered by the menu falls back to the menu's fourth size
            boolean fontSizeCorrect = false;
            // A size counts as valid when it matches column 1 of any FONT_SIZES row. If reading
            // the table throws, the size is treated as invalid. For example, a stored 35 that
            // matches no row becomes FONT_SIZES[3][1].
            try {
                for (int i = 0; i < ReadMenuView.FONT_SIZES.length; i++) {
                    if (ReadMenuView.FONT_SIZES[i][1] == fs) {
                        fontSizeCorrect = true;
                    }
                }
            } catch (Exception ignored) {
            }
            if (!fontSizeCorrect) {
                fs = ReadMenuView.FONT_SIZES[3][1];
            }
            boolean nightMode = sharedPreferences.getBoolean("night_mode", false);
            // Night mode takes priority over the stored theme name, which keeps the day theme so
            // it can be restored when night mode is turned off.
            if (nightMode) {
                theme = ThemeManager.getInstance().getNightTheme();
            } else {
                theme = ThemeManager.getInstance().getTheme(themeName);
            }
            fontSize = fs;
            useSystemFont = sharedPreferences.getBoolean("system_font_tag", false);
            systemFontName = sharedPreferences.getString("system_font_name", "");
            // The "system_font_road" key holds the font file path.
            systemFontPath = sharedPreferences.getString("system_font_road", "");
            fontId = sharedPreferences.getString("font_id", "");
            flipMode = sharedPreferences.getInt("flip_mode", 2);
            verticalFlip = sharedPreferences.getBoolean("key.is.vertical.flip", false);

            brightness = sharedPreferences.getFloat("brightness", 0.5f);
            useSystemBrightness = sharedPreferences.getBoolean("use_system_brightness", true);

            volumeKeyControl = sharedPreferences.getBoolean("volume_key_control", true);
        } finally {
            // The flag is set even if reading throws, so a failed load is not retried until
            // invalidateCache. Fields not yet read keep their previous values.
            settingsLoaded = true;
        }
    }

    public static void invalidateCache() {
        // Clears the load flag and every cached paint and typeface under the class lock. The next
        // call to a getter rebuilds them from fresh prefs.
        synchronized (ReadSettings.class) {
            settingsLoaded = false;
            typeface = null;
            textPaint = null;
            paint = null;
        }
    }

    /**
     * Returns the persisted night_mode flag from prefs rather than inspecting the theme field.
     */
    public static boolean isNightMode(Context context) {
        Context appContext = context.getApplicationContext();
        ensureSettingsLoaded(appContext);
        SharedPreferences sp = appContext.getSharedPreferences(getSettingsPrefsName(), Context.MODE_PRIVATE);
        return sp.getBoolean("night_mode", false);
    }

    private static void saveSettings() {
        // Nothing is written until a theme has been loaded or chosen.
        if (theme == null) {
            return;
        }
        SharedPreferences.Editor editor = HMApp.getApp().getSharedPreferences(getSettingsPrefsName(), Context.MODE_PRIVATE).edit();
        // While the night theme is active, the "theme" key is left untouched so the last day theme
        // survives.
        if (ThemeManager.getInstance().getNightTheme().equals(theme)) {
            editor.putBoolean("night_mode", true);
        } else {
            editor.putBoolean("night_mode", false);
            editor.putString("theme", theme.getName());
        }
        editor.putInt("font_size", fontSize);
        // The same size is also written as lrc_font_size.
        editor.putInt("lrc_font_size", fontSize);
        editor.putInt("flip_mode", flipMode);
        editor.putBoolean("key.is.vertical.flip", verticalFlip);

        editor.putBoolean("system_font_tag", useSystemFont);
        editor.putString("system_font_name", systemFontName);
        editor.putString("system_font_road", systemFontPath);
        editor.putString("font_id", fontId);

        editor.putFloat("brightness", brightness);
        editor.putBoolean("use_system_brightness", useSystemBrightness);

        // auto_switch_theme is written as false on every save.
        editor.putBoolean("auto_switch_theme", false);
        editor.putBoolean("volume_key_control", volumeKeyControl);
        editor.apply();
    }

    public static ReadingTheme getTheme() {
        if (theme == null) {
            ensureSettingsLoaded(HMApp.getApp());
        }
        return theme;
    }

    /**
     * Returns the persisted day theme name, which differs from getTheme() while night mode is
     * active.
     */
    public static String getThemeName() {
        SharedPreferences sp = HMApp.getApp().getSharedPreferences(getSettingsPrefsName(), Context.MODE_PRIVATE);
        return sp.getString("theme", "white");
    }

    public static ReadingTheme switchTheme(String themeName) {
        ensureSettingsLoaded(HMApp.getApp());
        // Choosing the current theme returns early, so nothing is recolored or saved.
        if (theme.getName().equals(themeName)) {
            return theme;
        }
        // The name "night" selects the night theme; any other name is looked up by name.
        if ("night".equals(themeName)) {
            theme = ThemeManager.getInstance().getNightTheme();
        } else {
            theme = ThemeManager.getInstance().getTheme(themeName);
        }
        // Recolors the paints for the new theme. Title, body, stroke and tip all share one paint,
        // so the footer color set through getTitlePaint applies to all four. The cached text paint
        // instead takes the color looked up from the theme's name.
        int color = theme.getFooterColor();
        createFontPaint().setColor(color);
        getTitlePaint().setColor(color);
        getTextPaint().setColor(ReadingTheme.getColorByName(theme.getName()));
        saveSettings();
        return theme;
    }

    public static String getSystemFontPath() {
        ensureSettingsLoaded(HMApp.getApp());
        return systemFontPath;
    }

    public static String getSystemFontName() {
        ensureSettingsLoaded(HMApp.getApp());
        return systemFontName;
    }

    /**
     * Sets the font name, path and id, then applies a typeface built from the file to the cached
     * text paint and the shared paint. useSystemFont is left unchanged. getTypeface rebuilds its
     * cache on its next call because the path has changed.
     */
    public static void applyFont(String fontPath, Font font) {
        ensureSettingsLoaded(HMApp.getApp());
        systemFontName = font.getName();
        systemFontPath = fontPath;
        fontId = font.getId();

        Typeface fontTypeface = CommonUtils.createFromFile(fontPath);
        Paint fontPaint = createFontPaint();
        fontPaint.setTypeface(fontTypeface);

        TextPaint textPaint = getTextPaint();
        textPaint.setTypeface(fontTypeface);
        getBodyPaint().setTypeface(fontTypeface);
        saveSettings();
    }

    public static void setSystemFontEnabled(boolean useSystemFont) {
        ensureSettingsLoaded(HMApp.getApp());
        ReadSettings.useSystemFont = useSystemFont;
        saveSettings();
    }

    public static float getBrightness() {
        ensureSettingsLoaded(HMApp.getApp());
        return brightness;
    }

    public static void setBrightness(float brightness) {
        ensureSettingsLoaded(HMApp.getApp());
        // Saves only when the value actually changes.
        if (ReadSettings.brightness != brightness) {
            ReadSettings.brightness = brightness;
            saveSettings();
        }
    }

    public static boolean isUseSystemBrightness() {
        ensureSettingsLoaded(HMApp.getApp());
        return useSystemBrightness;
    }

    public static void setUseSystemBrightness(boolean useSystemBrightness) {
        ensureSettingsLoaded(HMApp.getApp());
        ReadSettings.useSystemBrightness = useSystemBrightness;
        saveSettings();
    }



    public static int getFontSize() {
        ensureSettingsLoaded(HMApp.getApp());
        return fontSize;
    }

    /**
     * Integer division happens before the density multiply, and the result is truncated. For
     * example, with sizeIdx 37 and density 2.75: 37/2 = 18, 18*2.75 = 49.5, giving 49 px.
     */
    public static int toScaledPixels(int sizeIdx) {
        float density = CommonUtils.getDensity(HMApp.getApp());
        return (int) (sizeIdx / 2 * density);
    }

    public static final TextLayoutMetrics getDefaultLayout() {
        return buildLayout(toScaledPixels(fontSize));
    }

    /**
     * Every part is a fixed fraction of the font size. For example, with 40 px: margin 4,
     * textWidth 32, padding 6, outerWidth 4+12 = 16, outerHeight 32+12 = 44.
     */
    public static final TextLayoutMetrics buildLayout(float fontSizePx) {
        TextLayoutMetrics layout = new TextLayoutMetrics();
        layout.margin = fontSizePx * 0.1f;
        layout.textWidth = fontSizePx * 0.8f;
        layout.padding = fontSizePx * (15f / 100f);
        layout.outerWidth = layout.margin + layout.padding * 2f;
        layout.outerHeight = layout.textWidth + layout.padding * 2f;
        return layout;
    }

    public static float getDefaultPadding() {
        // 32 menu units, which is 16 times the density in pixels.
        return toScaledPixels(32);
    }

    public static void setFontSize(int fontSize) {
        ensureSettingsLoaded(HMApp.getApp());
        ReadSettings.fontSize = fontSize;
        saveSettings();
    }

    public static boolean isVolumeKeyControl() {
        ensureSettingsLoaded(HMApp.getApp());
        return volumeKeyControl;
    }

    // the cached typeface is only rebuilt when the font path changes
    public static Typeface getTypeface() {
        // The cache is keyed on the font path, so a call to applyFont or a reload that changes
        // systemFontPath forces a rebuild.
        if (typeface != null && TextUtils.equals(systemFontPath, typefacePath)) {
            return typeface;
        }
        typeface = CommonUtils.createFromFile(systemFontPath);
        typefacePath = systemFontPath;
        return typeface;
    }

    /**
     * Returns a new paint on every call. Letter spacing is applied only on API 21 and later, and
     * the size comes from the user's fontSize.
     */
    public static HMTextPaint createTextPaint() {
        ensureSettingsLoaded(HMApp.getApp());
        HMTextPaint paint = new HMTextPaint();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(0.05f);
        }
        paint.setAntiAlias(true);
        paint.setTextSize(toScaledPixels(fontSize));
        paint.setColor(theme.getFooterColor());
        Typeface typeface = getTypeface();
        paint.setTypeface(systemFontPath, typeface);
        return paint;
    }

    public static int getThemeColor() {
        if (theme == null) {
            ensureSettingsLoaded(HMApp.getApp());
        }
        return theme.getFooterColor();
    }

    public static HMTextPaint createFontPaint() {
        ensureSettingsLoaded(HMApp.getApp());
        // Uses the fixed 26dp size, not the user's font size.
        float fontSize = leftMarginPx;
        HMTextPaint paint = new HMTextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        paint.setColor(theme.getFooterColor());
        Typeface typeface = getTypeface();
        paint.setTypeface(systemFontName, typeface);
        return paint;
    }

    public static TextPaint getTextPaint() {
        ensureSettingsLoaded(HMApp.getApp());
        // Built once and then reused until invalidateCache runs. Its size is fixed at 24 menu
        // units (12 times the density), replacing the user's size, and its color comes from the
        // theme's name.
        if (textPaint == null) {
            textPaint = createTextPaint();
            textPaint.setTextSize(toScaledPixels(24));
            int color = ReadingTheme.getColorByName(getTheme().getName());
            textPaint.setColor(color);
        }
        return textPaint;
    }

    public static int getEffectiveFlipMode() {
        ensureSettingsLoaded(HMApp.getApp());
        // Vertical flip is reported as mode 4. The stored flipMode keeps the last horizontal mode.
        return verticalFlip ? 4 : flipMode;
    }

    public static void setFlipMode(int flipMode) {
        ensureSettingsLoaded(HMApp.getApp());
        // Choosing mode 4 only sets verticalFlip and keeps flipMode. Choosing any other mode
        // clears verticalFlip and stores that mode. When nothing changes, the method returns
        // before saving.
        if (flipMode == 4) {
            if (!verticalFlip) {
                verticalFlip = true;
            } else {
                return;
            }
        } else {
            if (verticalFlip || ReadSettings.flipMode != flipMode) {
                verticalFlip = false;
                ReadSettings.flipMode = flipMode;
            } else {
                return;
            }
        }
        saveSettings();
    }

    public static int getFlipMode() {
        ensureSettingsLoaded(HMApp.getApp());
        return flipMode;
    }

    private static String getSettingsPrefsName() {
        return IflyHelper.getPackageName() + ".read_settings";
    }

    public static PageConfig getPageConfig() {
        ensureSettingsLoaded(HMApp.getApp());
        // Rebuilt when missing or when its horizontal padding is not positive. The check is
        // repeated under the PageConfig.class lock so concurrent callers build it only once.
        if (pageConfig == null || pageConfig.horizontalPadding <= 0) {
            synchronized (PageConfig.class) {
                if (pageConfig == null || pageConfig.horizontalPadding <= 0) {
                    pageConfig = new PageConfig();
                }
            }
        }
        return pageConfig;
    }

    public static class TextLayoutMetrics {
        public float outerWidth;
        public float outerHeight;
        public float textWidth;
        public float padding;
        public float margin;
    }

    /**
     * Page padding from dimension resources and the screen size in pixels, both captured when the
     * object is constructed.
     */
    public static class PageConfig {
        public float horizontalPadding;
        public int screenWidth;
        public int screenHeight;
        private float portraitVerticalPadding;
        private float landscapeVerticalPadding;

        PageConfig() {
            Resources resources = HMApp.getApp().getResources();
            portraitVerticalPadding = resources.getDimension(R.dimen.book_page_padding_vertical_full_p);
            landscapeVerticalPadding = resources.getDimension(R.dimen.book_page_padding_vertical_full_h);
            horizontalPadding = resources.getDimension(R.dimen.book_page_padding_horizontal);
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }

        /**
         * Picks the vertical padding by the current orientation of the given context.
         */
        public float getVerticalPadding(Context context) {
            int orientation = context.getResources().getConfiguration().orientation;
            return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeVerticalPadding : portraitVerticalPadding;
        }

        public float getPortraitVerticalPadding() {
            return portraitVerticalPadding;
        }

        /**
         * Width less than height counts as portrait. A square size gets the landscape padding.
         */
        public float getVerticalPaddingFor(int width, int height) {
            return width < height ? portraitVerticalPadding : landscapeVerticalPadding;
        }

        /**
         * Rereads only the screen size. The paddings keep their values from construction.
         */
        public void refreshScreenSize() {
            DisplayMetrics displayMetrics = HMApp.getApp().getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
    }


    /**
     * One paint shared by the title, body, stroke and tip getters. Each getter overwrites size,
     * alpha and style, so a returned paint must be used before another getter is called.
     */
    private static Paint paint;

    /**
     * Created from createTextPaint, so it keeps the color and typeface in effect at creation, with
     * centered text alignment.
     */
    private static void ensurePaint() {
        if (paint == null) {
            paint = createTextPaint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    public static Paint getTitlePaint() {
        ensurePaint();
        paint.setTextSize(ChapterNamePage.lineSpacing);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint getBodyPaint() {
        ensurePaint();
        paint.setTextSize(ChapterNamePage.titleSpacing);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint getStrokePaint() {
        ensurePaint();
        paint.setTextSize(ChapterNamePage.titleSpacing);
        // Low alpha (39 of 255) with the stroke style, unlike the opaque fill used by the other
        // getters.
        paint.setAlpha(39);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public static Paint getTipPaint() {
        ensurePaint();
        paint.setTextSize(ChapterNamePage.copyrightOffset);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }
}
