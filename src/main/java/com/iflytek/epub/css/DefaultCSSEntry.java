/*
 * Supplies default styles for heading and inline HTML tags, building each HMCSSEntry on first
 * request and keeping it in a static field. Headings h1 to h6 share the h helper, which sets bold
 * and a font size that drops with the heading level; strong and b set bold, em and i set italic,
 * strike sets strikethrough, and cite and dfn reuse the italic entry from i.
 */
package com.iflytek.epub.css;

import android.util.Log;

import com.iflytek.lab.bean.Boolean3;

public class DefaultCSSEntry {

    /**
     * Each field starts null and is filled by its accessor; later calls return that same instance,
     * so a change a caller makes to a returned style shows up for every caller.
     */
    private static HMCSSEntry DEFAULT_STYLE_H1 = null, DEFAULT_STYLE_H2 = null, DEFAULT_STYLE_H3 = null,
            DEFAULT_STYLE_H4 = null, DEFAULT_STYLE_H5 = null, DEFAULT_STYLE_H6 = null, DEFAULT_STYLE_STRONG = null,
            DEFAULT_STYLE_B = null, DEFAULT_STYLE_EM = null, DEFAULT_STYLE_I = null, DEFAULT_STYLE_CODE = null, DEFAULT_STYPE_STRIKE = null;

    /**
     * The first call builds bold at size 150 in HMCSSEntry.SIZE_UNIT_EM_100 and caches it; later
     * calls skip h.
     */
    public static HMCSSEntry h1() {
        if(DEFAULT_STYLE_H1 == null) {
            DEFAULT_STYLE_H1 = h((short) 150);
        }

        return DEFAULT_STYLE_H1;
    }

    public static HMCSSEntry h2() {
        if(DEFAULT_STYLE_H2 == null) {
            DEFAULT_STYLE_H2 = h((short) 130);
        }

        return DEFAULT_STYLE_H2;
    }

    public static HMCSSEntry h3() {
        if(DEFAULT_STYLE_H3 == null) {
            DEFAULT_STYLE_H3 = h((short) 110);
        }

        return DEFAULT_STYLE_H3;
    }

    public static HMCSSEntry h4() {
        if(DEFAULT_STYLE_H4 == null) {
            DEFAULT_STYLE_H4 = h((short) 100);
        }

        return DEFAULT_STYLE_H4;
    }

    public static HMCSSEntry h5() {
        if(DEFAULT_STYLE_H5 == null) {
            DEFAULT_STYLE_H5 = h((short) 80);
        }

        return DEFAULT_STYLE_H5;
    }

    public static HMCSSEntry h6() {
        if(DEFAULT_STYLE_H6 == null) {
            DEFAULT_STYLE_H6 = h((short) 50);
        }

        return DEFAULT_STYLE_H6;
    }

    /**
     * Creates a fresh entry on each call; the cached accessors call it once per heading level,
     * from 150 for h1 down to 50 for h6.
     */
    private static HMCSSEntry h(short fontSize) {
        HMCSSEntry style = new HMCSSEntry();
        style.setFontModifier(HMCSSEntry.FONT_MODIFIER_BOLD, true);

        style.setLength(HMCSSEntry.LENGTH_FONT_SIZE, fontSize, HMCSSEntry.SIZE_UNIT_EM_100);
        if(style.fontModifier(HMCSSEntry.FONT_MODIFIER_BOLD) == Boolean3.TRUE) {
            Log.d("", "");
        } else {
            Log.d("", "");
        }

        return style;
    }

    /**
     * strong and b build separate entries with the same bold setting, so they are equal in content
     * but not the same object.
     */
    public static HMCSSEntry strong() {
        if(DEFAULT_STYLE_STRONG == null) {
            HMCSSEntry hmcssEntry = new HMCSSEntry();
            hmcssEntry.setFontModifier(HMCSSEntry.FONT_MODIFIER_BOLD, true);
            DEFAULT_STYLE_STRONG = hmcssEntry;
        }

        return DEFAULT_STYLE_STRONG;
    }

    public static HMCSSEntry b() {
        if(DEFAULT_STYLE_B == null) {
            HMCSSEntry hmcssEntry = new HMCSSEntry();
            hmcssEntry.setFontModifier(HMCSSEntry.FONT_MODIFIER_BOLD, true);
            DEFAULT_STYLE_B = hmcssEntry;
        }

        return DEFAULT_STYLE_B;
    }

    public static HMCSSEntry em() {
        if(DEFAULT_STYLE_EM == null) {
            HMCSSEntry hmcssEntry = new HMCSSEntry();
            hmcssEntry.setFontModifier(HMCSSEntry.FONT_MODIFIER_ITALIC, true);
            DEFAULT_STYLE_EM = hmcssEntry;
        }
        return DEFAULT_STYLE_EM;
    }

    public static HMCSSEntry i() {
        if(DEFAULT_STYLE_I == null) {
            HMCSSEntry hmcssEntry = new HMCSSEntry();
            hmcssEntry.setFontModifier(HMCSSEntry.FONT_MODIFIER_ITALIC, true);
            DEFAULT_STYLE_I = hmcssEntry;
        }
        return DEFAULT_STYLE_I;
    }

    public static HMCSSEntry code() {
        return DEFAULT_STYLE_CODE;
    }

    /**
     * Returns the very same object as i(), so the cite and i styles are shared.
     */
    public static HMCSSEntry cite() {
        return i();
    }

    public static HMCSSEntry sub() {
        return null;
    }

    public static HMCSSEntry sup() {
        return null;
    }

    public static HMCSSEntry dfn() {
        return i();
    }

    public static HMCSSEntry strike() {
        if(DEFAULT_STYPE_STRIKE == null) {
            HMCSSEntry hmcssEntry = new HMCSSEntry();
            hmcssEntry.setFontModifier(HMCSSEntry.FONT_MODIFIER_STRIKEDTHROUGH, true);
            DEFAULT_STYPE_STRIKE = hmcssEntry;
        }
        return DEFAULT_STYPE_STRIKE;
    }
}
