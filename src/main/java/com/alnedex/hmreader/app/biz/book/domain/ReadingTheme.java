/*
 * Describes one reading theme: a unique name, a background color and value, a text style, and
 * header, footer, pressed and accent colors that the constructor resolves from resource ids
 * through the application's Resources. Static fields hold one header/footer text color per theme,
 * and getColorByName picks among them by theme name. Equality compares names only, so two themes
 * with the same name but different colors are equal.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.content.res.Resources;

import com.iflytek.lab.widget.helper.ColorOrImageID;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;

public class ReadingTheme {

    /**
     * These six colors are read when the class is first initialized, so HMApp.getApp() must
     * already return the application by then; as final ints they keep those values afterwards.
     */
    public static final int nightTextColor = HMApp.getApp().getResources().getColor(R.color.chapter_header_footer_text_color_night);
    public static final int greenTextColor = HMApp.getApp().getResources().getColor(R.color.chapter_header_footer_text_color_green);
    public static final int darkBlueTextColor = HMApp.getApp().getResources().getColor(R.color.chapter_header_footer_text_color_dark_blue);
    public static final int brownTextColor = HMApp.getApp().getResources().getColor(R.color.chapter_header_footer_text_color_brown);
    public static final int lightBlueTextColor = HMApp.getApp().getResources().getColor(R.color.chapter_header_footer_text_color_light_blue);
    public static final int whiteTextColor = HMApp.getApp().getResources().getColor(R.color.chapter_header_footer_text_color_white);

    /**
     * 主题的名字--唯一标示
     */
    private String themeName;

    private int bgColor;
    private int textStyle;

    private ColorOrImageID background;

    private int headerColor;
    private int footerColor;
    private int pressedColor;
    private final int accentColor;

    /**
     * headerColor, footerColor, pressedColor and accentColor arrive as color resource ids and are
     * stored as resolved color values, while bgColor and textStyle are kept exactly as passed.
     */
    public ReadingTheme(String themeName, int bgColor, int textStyle, ColorOrImageID backgroundValue, int headerColor, int footerColor, int pressedColor, int accentColor) {
        Resources resources = HMApp.getApp().getResources();
        this.themeName = themeName;
        this.bgColor = bgColor;
        this.textStyle = textStyle;
        this.background = backgroundValue;
        this.headerColor = resources.getColor(headerColor);
        this.footerColor = resources.getColor(footerColor);
        this.pressedColor = resources.getColor(pressedColor);
        this.accentColor = resources.getColor(accentColor);
    }

    public String getName() {
        return themeName;
    }

    public ColorOrImageID getBackground() {
        return background;
    }

    /**
     * Returns headerColor, the value resolved from the header resource id.
     */
    public int getPageBackColor() {
        return headerColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public int getFooterColor() {
        return footerColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    /**
     * Any two ReadingTheme objects with equal names are equal; anything else falls back to
     * Object.equals. A compared theme whose name is null throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof ReadingTheme) {
            ReadingTheme theme = (ReadingTheme) obj;
            isEqual = theme.getName().equals(this.themeName);
        } else {
            isEqual = super.equals(obj);
        }
        return isEqual;
    }

    /**
     * Maps a theme name to its static text color: "blue" gives the light blue color and "yellow"
     * the brown one, and any unlisted name falls back to white. A null name throws
     * NullPointerException, as switching on a null String does.
     */
    public static int getColorByName(String name) {
        switch (name) {
            case "night":
                return nightTextColor;
            case "green":
                return greenTextColor;
            case "white":
                return whiteTextColor;
            case "blue":
                return lightBlueTextColor;
            case "dark_blue":
                return darkBlueTextColor;
            case "yellow":
                return brownTextColor;
            default:
                return whiteTextColor;
        }
    }
}
