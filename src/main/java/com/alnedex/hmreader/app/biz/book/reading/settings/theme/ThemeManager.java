/*
 * Builds the reading themes offered in the reader settings: a fixed list of five day themes, a
 * separate night theme, and a lookup of a theme by name that falls back to white. Every call
 * constructs new ReadingTheme objects. Page background colors are read from the app's resources at
 * that moment, while the other colors and the button images are passed as resource IDs. All themes
 * share one search highlight color held in a static field, and callers reach the methods through a
 * single lazily created instance.
 */
package com.alnedex.hmreader.app.biz.book.reading.settings.theme;

import android.content.res.Resources;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.helper.ColorOrImageID;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.domain.ReadingTheme;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读主题设置管理类
 */
public class ThemeManager {
    /**
     * Created on the first getInstance call and reused afterwards; the instance holds no state of
     * its own.
     */
    private static ThemeManager instance;
    /**
     * This color resource ID is passed as the last argument of every theme built here, so changing
     * it changes the search highlight in all themes at once.
     */
    private static int highlightColor = R.color.read_settings_theme_grep_highlight_color;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) instance = new ThemeManager();

        return instance;
    }

    /**
     * Builds a fresh list on each call with five themes added in the order white, yellow, green,
     * blue, dark blue. Nothing is cached, so two calls return different ReadingTheme instances
     * with equal contents.
     */
    public List<ReadingTheme> getThemes() {
        List<ReadingTheme> themes = new ArrayList<>(5);
        // Only the page background colors are resolved to color values here; the remaining colors
        // are handed over as resource IDs.
        Resources res = HMApp.getApp().getResources();

        //白色
        int whitePageBgColor = res.getColor(R.color.read_settings_theme_white_background_color);
        ColorOrImageID whitePageBgColorOrImgID = new ColorOrImageID(2, R.drawable.bg_read_white,
                whitePageBgColor);
        ReadingTheme white = new ReadingTheme("white",
                R.mipmap.btn_read_bg_white_normal,
                R.mipmap.btn_read_bg_white_selected,
                whitePageBgColorOrImgID,
                R.color.read_settings_theme_white_pagebackcolor,
                R.color.read_settings_theme_white_text_color,
                R.color.read_settings_theme_white_highlight_text_bg_color,
                highlightColor);

        //黄色
        int yellowPageBgColor = res.getColor(R.color.read_settings_theme_yellow_background_color);
        ColorOrImageID yellowPageBgColorOrImgID = new ColorOrImageID(1, R.drawable.bg_read_yellow,
                yellowPageBgColor);
        ReadingTheme yellow = new ReadingTheme("yellow",
                R.mipmap.btn_read_bg_yellow_normal,
                R.mipmap.btn_read_bg_yellow_selected,
                yellowPageBgColorOrImgID,
                R.color.read_settings_theme_yellow_pagebackcolor,
                R.color.read_settings_theme_yellow_text_color,
                R.color.read_settings_theme_yellow_highlight_text_bg_color,
                highlightColor);

        //绿色
        int greenPageBgColor = res.getColor(R.color.read_settings_theme_green_background_color);
        ColorOrImageID greenPageBgColorOrImgID = new ColorOrImageID(2, R.drawable.bg_read_green,
                greenPageBgColor);
        ReadingTheme green = new ReadingTheme("green",
                R.mipmap.btn_read_bg_green_normal,
                R.mipmap.btn_read_bg_green_selected,
                greenPageBgColorOrImgID,
                R.color.read_settings_theme_green_pagebackcolor,
                R.color.read_settings_theme_green_text_color,
                R.color.read_settings_theme_green_highlight_text_bg_color,
                highlightColor);

        //蓝色
        int bluePageBgColor = res.getColor(R.color.read_settings_theme_blue_background_color);
        ColorOrImageID bluePageBgColorOrImgID = new ColorOrImageID(2, R.drawable.bg_read_blue,
                bluePageBgColor);
        ReadingTheme blue = new ReadingTheme("blue",
                R.mipmap.btn_read_bg_blue_normal,
                R.mipmap.btn_read_bg_blue_selected,
                bluePageBgColorOrImgID,
                R.color.read_settings_theme_blue_pagebackcolor,
                R.color.read_settings_theme_blue_text_color,
                R.color.read_settings_theme_blue_highlight_text_bg_color,
                highlightColor);

        //暗蓝色
        int darkBluePageBgColor = res.getColor(R.color.read_settings_theme_black_background_color);
        // The dark blue theme takes its background and page-back colors from the black color
        // resources, while its text and highlight colors come from the dark_blue ones.
        ColorOrImageID darkBluePageBgColorOrImgID = new ColorOrImageID(2, R.drawable.bg_read_dark_blue,
                darkBluePageBgColor);
        ReadingTheme darkBlue = new ReadingTheme("dark_blue",
                R.mipmap.btn_read_bg_dark_blue_normal,
                R.mipmap.btn_read_bg_dark_blue_selected,
                darkBluePageBgColorOrImgID,
                R.color.read_settings_theme_black_pagebackcolor,
                R.color.read_settings_theme_dark_blue_text_color,
                R.color.read_settings_theme_dark_blue_highlight_text_bg_color,
                highlightColor);

        themes.add(white);
        themes.add(yellow);
        themes.add(green);
        themes.add(blue);
        themes.add(darkBlue);

        return themes;
    }

    /**
     * The night theme is not in the getThemes list, so getTheme("night") does not find it and
     * falls back to white. It reuses the white theme's button images.
     */
    public ReadingTheme getNightTheme() {
        int nightPageBgColor = HMApp.getApp().getResources().getColor(R.color.read_settings_theme_night_background_color);
        ColorOrImageID nightPageBgColorOrImgID = new ColorOrImageID(2, R.drawable.bg_read_black,
                nightPageBgColor);
        ReadingTheme night = new ReadingTheme("night",
                R.mipmap.btn_read_bg_white_normal,
                R.mipmap.btn_read_bg_white_selected,
                nightPageBgColorOrImgID,
                R.color.read_settings_theme_night_pagebackcolor,
                R.color.read_settings_theme_night_text_color,
                R.color.read_settings_theme_night_highlight_text_bg_color,
                highlightColor);
        return night;
    }

    /**
     * Does a linear search of a freshly built list, comparing names with case-sensitive equals. A
     * null or unknown name matches nothing and ends in the white default, so the method never
     * returns null.
     */
    public ReadingTheme getTheme(String themeName) {
        List<ReadingTheme> themes = getThemes();
        ReadingTheme result;
        if (!ListUtils.isEmpty(themes)) {
            for (ReadingTheme theme : themes) {
                if (theme.getName().equals(themeName)) {
                    result = theme;
                    return result;
                }
            }
        }

        //Default white theme
        int whitePageBgColor = HMApp.getApp().getResources().getColor(R.color.read_settings_theme_white_background_color);
        // The fallback rebuilds the same white theme that getThemes defines, so a change to the
        // white theme has to be made in both places to keep them alike.
        ColorOrImageID whitePageBgColorOrImgID = new ColorOrImageID(2, R.drawable.bg_read_white,
                whitePageBgColor);
        result = new ReadingTheme("white",
                R.mipmap.btn_read_bg_white_normal,
                R.mipmap.btn_read_bg_white_selected,
                whitePageBgColorOrImgID,
                R.color.read_settings_theme_white_pagebackcolor,
                R.color.read_settings_theme_white_text_color,
                R.color.read_settings_theme_white_highlight_text_bg_color,
                highlightColor);
        return result;
    }
}
