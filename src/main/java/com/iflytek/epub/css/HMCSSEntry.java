/*
 * Holds the style values parsed for one CSS selector and records which of them were set in
 * myFeatureMask, one bit per feature index. Bits 0–8 are the LENGTH_* slots of myLengths; bits
 * 9–13 are alignment, font family, font modifiers, the vertical-align keyword and display. Each
 * setter stores its value and raises its bit, and readers such as isFeatureSupported and
 * fontModifier check that bit before the value means anything. Width and height are parsed from
 * strings into their own value and unit pairs outside the mask. copy, start, end and inherited
 * build new entries by keeping or masking out the spacing bits.
 */
package com.iflytek.epub.css;

import android.support.annotation.Keep;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CSS 样式条目
 */
@Keep
public class HMCSSEntry {
    /**
     * Holds one bit per feature, at the LENGTH_* index or at ALIGNMENT_TYPE, FONT_FAMILY,
     * FONT_STYLE_MODIFIER, NON_LENGTH_VERTICAL_ALIGN or DISPLAY. For example, after
     * setAlignmentType and setLength(LENGTH_FONT_SIZE, …) it is (1<<9)|(1<<7) = 640; zero means
     * isEmpty.
     */
    public int myFeatureMask = 0;
    /*
     * 按 LENGTH_* 下标存放的长度值
     */

    public LengthType[] myLengths = new LengthType[9];
    /**
     * The LENGTH_* values serve both as slots in myLengths and as bit positions in myFeatureMask,
     * so they must stay within 0–8 and apart from the feature indices 9–13.
     */
    public static final int LENGTH_PADDING_LEFT    = 0;
    public static final int LENGTH_PADDING_RIGHT    = 1;
    public static final int LENGTH_FIRST_LINE_INDENT    = 4; // 首行缩进
    public static final int LENGTH_MARGIN_LEFT    = 2;
    public static final int LENGTH_MARGIN_RIGHT    = 3;
    public static final int LENGTH_SPACE_BEFORE = 5;	//段前
    public static final int LENGTH_SPACE_AFTER = 6;		//段后
    public static final int LENGTH_VERTICAL_ALIGN = 8;
    public static final int LENGTH_FONT_SIZE = 7;

    /**
     * Mask bit for the keyword form kept in myVerticalAlignCode (a VERTICAL_ALIGN_* value),
     * separate from the LENGTH_VERTICAL_ALIGN slot that holds the length form.
     */
    public static final int NON_LENGTH_VERTICAL_ALIGN = 12;

    /**
     * Must equal the size of myLengths, because copy, start and inherited copy exactly this many
     * slots.
     */
    public static final int NUMBER_OF_LENGTHS = 9;

    /**
     * SIZE_UNIT_* values also index LengthType's unit label table, so their order 0–5 must match
     * it.
     */
    public static final int SIZE_UNIT_PIXEL = 0;
    public static final int SIZE_UNIT_POINT = 1;
    /**
     * Stored ×100 in a short, so 1.5em is size 150 and nothing above 327.67em fits.
     */
    public static final int SIZE_UNIT_EM_100 = 2; // em*100
    /**
     * rem*100，相对于根元素 html，而不是 body
     */
    public static final int SIZE_UNIT_REM_100 = 3; // rem*100

    public static final int SIZE_UNIT_EX_100 = 4; // ex*100
    public static final int SIZE_UNIT_PERCENT = 5;

    /**
     * Single-bit flags combined in myFontModifier and mySupportedFontModifier; the highest, LARGER
     * at 128, still fits those short fields.
     */
    public static final int FONT_MODIFIER_BOLD = 1 << 0;
    public static final int FONT_MODIFIER_ITALIC = 1 << 1;
    public static final int FONT_MODIFIER_UNDERLINED = 1 << 2;
    public static final int FONT_MODIFIER_STRIKEDTHROUGH = 1 << 3;
    public static final int FONT_MODIFIER_SMALLCAPS = 1 << 4;

    public static final int FONT_MODIFIER_INHERIT = 1 << 5;
    public static final int FONT_MODIFIER_SMALLER = 1 << 6;
    public static final int FONT_MODIFIER_LARGER  = 1 << 7;

    public static final int FONT_MODIFIER_END = 1 << 3;
    public static final int FONT_MODIFIER_START = 0;

    /**
     * Feature bit indices 9–13 follow the nine length slots in myFeatureMask.
     */
    public static final int ALIGNMENT_TYPE   = 9;
    public static final int FONT_STYLE_MODIFIER = 11;

    public static final int FONT_FAMILY = 10;
    public static final int VERTICAL_ALIGN_SUB = 0;
    public static final int VERTICAL_ALIGN_SUPER = 1;
    public static final int VERTICAL_ALIGN_TOP = 2;
    public static final int VERTICAL_ALIGN_TEXT_TOP = 3;
    public static final int VERTICAL_ALIGN_MIDDLE = 4;
    public static final int VERTICAL_ALIGN_BOTTOM = 5;
    public static final int VERTICAL_ALIGN_TEXT_BOTTOM = 6;
    public static final int VERTICAL_ALIGN_INITIAL = 7;
    public static final int VERTICAL_ALIGN_INHERIT = 8;

    public static final int DISPLAY = 13;

    /**
     * Values for myAlignmentType; ALIGN_UNDEFINED is also the field's starting value.
     */
    public static final int ALIGN_LEFT  		= 1;
    public static final int ALIGN_RIGHT 		= 2;
    public static final int ALIGN_CENTER		= 3;
    public static final int ALIGN_UNDEFINED 	= 0;
    public static final int ALIGN_JUSTIFY 	    = 4;
    public static final int ALIGN_LINESTART		= 5;	//基于文本方向的行首对齐

    /**
     * setDisplayCode rejects DC_NOT_DEFINED; any other DC_* value is stored in myDisplayCode.
     */
    public static final int DC_NOT_DEFINED          = -1; // 未定义
    public static final int DC_NONE                 = 17; // display:none;
    public static final int DC_INLINE               = 0;
    public static final int DC_BLOCK    	        = 1;
    public static final int DC_FLEX                 = 2;
    public static final int DC_INLINE_BLOCK         = 3;
    public static final int DC_INLINE_FLEX          = 4;
    public static final int DC_INLINE_TABLE         = 5;
    public static final int DC_LIST_ITEM            = 6;
    public static final int DC_RUN_IN               = 7;
    public static final int DC_TABLE                = 8;
    public static final int DC_TABLE_CAPTION        = 9;
    public static final int DC_TABLE_CELL           = 14;
    public static final int DC_TABLE_COLUMN         = 15;
    public static final int DC_TABLE_COLUMN_GROUP   = 10;
    public static final int DC_TABLE_FOOTER_GROUP   = 12;
    public static final int DC_TABLE_HEADER_GROUP   = 11;
    public static final int DC_TABLE_ROW            = 16;
    public static final int DC_TABLE_ROW_GROUP      = 13;

    public static final int DC_INITIAL              = 18;
    public static final int DC_INHERIT              = 19;


    public int myAlignmentType = 0;
    /**
     * Records which modifier bits were set at all, on or off, so fontModifier can tell an explicit
     * off from an unset modifier.
     */
    public short mySupportedFontModifier = 0;
    /**
     * On/off state, meaningful only for bits also present in mySupportedFontModifier.
     */
    public short myFontModifier = 0;
    public List<String> myFontFamilies;
    public short myVerticalAlignCode = 0;

    /**
     * Starts at 0, the DC_INLINE value, and displayCode returns it even while the DISPLAY bit is
     * clear.
     */
    public int myDisplayCode = 0;


    /**
     * 解析宽度，支持 px 与 %，无单位时按 px 处理
     * @param str
     */
    public void setWidth(String str){
        // Blank input returns early and keeps the previous width and unit.
        if(StringUtils.isBlank(str)){
            return;
        }
        // Lower-casing lets "12PX" match the suffix and trimming lets " 50% " match, which gives
        // width 50 with SIZE_UNIT_PERCENT.
        str = str.toLowerCase().trim();
        if(str.endsWith("px")){
            width = NumberUtils.parseInt(str.substring(0, str.length() - 2), -1);
            widthUnit = SIZE_UNIT_PIXEL;
            return;
        }
        if(str.endsWith("%")){
            width = NumberUtils.parseInt(str.substring(0, str.length() - 1), -1);
            widthUnit = SIZE_UNIT_PERCENT;
            return;
        }
        // Any other text is parsed whole and treated as pixels, so "30" gives 30 px; a suffix such
        // as "em" is not stripped here.
        width = NumberUtils.parseInt(str, -1);
        widthUnit = SIZE_UNIT_PIXEL;

    }
    /**
     * Not tracked in myFeatureMask, so an entry that holds only a width still reports isEmpty.
     */
    private int width;
    public int getWidth(){
        return width;
    }
    private int widthUnit;

    public int getWidthUnit() {
        return widthUnit;
    }

    /**
     * 解析高度，支持 px 与 %，无单位时按 px 处理
     * @param str
     */
    public void setHeight(String str){
        // Same parsing as setWidth, writing height and heightUnit instead.
        if(StringUtils.isBlank(str)){
            return;
        }
        str = str.toLowerCase().trim();
        if(str.endsWith("px")){
            height = NumberUtils.parseInt(str.substring(0, str.length() - 2), -1);
            heightUnit = SIZE_UNIT_PIXEL;
            return;
        }
        if(str.endsWith("%")){
            height = NumberUtils.parseInt(str.substring(0, str.length() - 1), -1);
            heightUnit = SIZE_UNIT_PERCENT;
            return;
        }
        height = NumberUtils.parseInt(str, -1);
        heightUnit = SIZE_UNIT_PIXEL;

    }
    private int height;
    public int getHeight(){
        return height;
    }
    private int heightUnit;

    public int getHeightUnit() {
        return heightUnit;
    }



    public void addFontFamily(String family) {
        // Appends to any families already present and creates the list on first use; duplicates
        // are kept.
        myFeatureMask |= 1 << FONT_FAMILY;
        if (myFontFamilies == null) {
            myFontFamilies = new ArrayList<>(1);
        }
        myFontFamilies.add(family);
    }

    /**
     * Stores the value without raising its mask bit, unlike setLength, so isFeatureSupported(key)
     * keeps its earlier answer.
     */
    public void setLengthType(int key, LengthType lengthType){
        myLengths[key] = lengthType;
    }

    public boolean isEmpty() {
        return myFeatureMask == 0;
    }

    /**
     * index is a bit position: either a LENGTH_* slot or one of the feature indices 9–13.
     */
    public boolean isFeatureSupported(int index) {
        return (myFeatureMask & (1 << index)) != 0;
    }

    /**
     * Replaces the slot with a new LengthType and marks it present; for example,
     * setLength(LENGTH_SPACE_BEFORE, (short) 12, SIZE_UNIT_PIXEL) sets bit 5.
     */
    public void setLength(int index, short size, int unit) {
        myFeatureMask |= 1 << index;
        LengthType lengthType = new LengthType(size, unit);
        myLengths[index] = lengthType;
    }

    public LengthType getLengthType(int index){
        return myLengths[index];
    }

    public int alignmentType() {
        return myAlignmentType;
    }

    public void setAlignmentType(int type) {
        myFeatureMask |= 1 << ALIGNMENT_TYPE;
        myAlignmentType = type;
    }

    /**
     * Three-valued lookup: UNDEFINED unless setFontModifier has touched the bit, otherwise TRUE or
     * FALSE from myFontModifier. After setFontModifier(FONT_MODIFIER_BOLD, false), BOLD gives
     * FALSE while ITALIC gives UNDEFINED. When modifierType has several bits, TRUE means at least
     * one of them is on.
     */
    public Boolean3 fontModifier(int modifierType) {
        if ((mySupportedFontModifier & modifierType) == 0) {
            return Boolean3.UNDEFINED;
        }
        if ((myFeatureMask & (1 << FONT_STYLE_MODIFIER)) == 0) {
            return Boolean3.UNDEFINED;
        }
        return (myFontModifier & modifierType) == 0 ? Boolean3.FALSE : Boolean3.TRUE;
    }

    /**
     * Marks the bits as explicitly set before recording on or off, so a modifier turned off reads
     * as FALSE rather than UNDEFINED.
     */
    public void setFontModifier(int modifierType, boolean isOn) {
        myFeatureMask |= 1 << FONT_STYLE_MODIFIER;
        mySupportedFontModifier |= modifierType;
        if (isOn) {
            myFontModifier |= modifierType;
        } else {
            myFontModifier &= ~modifierType;
        }
    }

    public List<String> fontFamilies() {
        return myFontFamilies;
    }

    /**
     * An empty list leaves the existing families and the mask untouched; otherwise the list is
     * copied and replaces the old one rather than adding to it.
     */
    public void setFontFamilies(List<String> families) {
        if (!ListUtils.isEmpty(families)) {
            myFeatureMask |= 1 << FONT_FAMILY;
            myFontFamilies = new ArrayList<>(families);
        }
    }

    public short verticalAlignCode() {
        return myVerticalAlignCode;
    }

    /**
     * Sets only the keyword form; the LENGTH_VERTICAL_ALIGN slot and its bit are left as they are.
     */
    public void setVerticalAlignCode(short unit) {
        myFeatureMask |= 1 << NON_LENGTH_VERTICAL_ALIGN;
        myVerticalAlignCode = unit;
    }

    public int displayCode() {
        return myDisplayCode;
    }

    /**
     * DC_NOT_DEFINED (-1) is ignored, so the previous code and bit stay in place.
     */
    public void setDisplayCode(int dispCode) {
        if (dispCode != DC_NOT_DEFINED) {
            myFeatureMask |= 1 << DISPLAY;
            myDisplayCode = dispCode;
        }
    }

    /**
     * Lengths are shared by reference because LengthType fields are final, while the family list
     * is copied so that adding to one entry's list leaves the other unchanged.
     */
    public HMCSSEntry copy() {
        HMCSSEntry entry = new HMCSSEntry();
        entry.myFeatureMask = myFeatureMask;
        for (int i = 0; i < NUMBER_OF_LENGTHS; ++i) {
            entry.myLengths[i] = myLengths[i];
        }
        entry.myAlignmentType = myAlignmentType;
        entry.mySupportedFontModifier = mySupportedFontModifier;
        entry.myFontModifier = myFontModifier;
        if (myFontFamilies != null) {
            entry.myFontFamilies = new ArrayList<>(myFontFamilies);
        }
        entry.myVerticalAlignCode = myVerticalAlignCode;
        return entry;
    }

    public HMCSSEntry start() {
        HMCSSEntry entry = new HMCSSEntry();
        //去掉段后间距
        entry.myFeatureMask = myFeatureMask & ~(1 << LENGTH_SPACE_AFTER);

        // The space-after slot is still copied, but with its bit cleared isFeatureSupported
        // reports it absent.
        for (int i = 0; i < NUMBER_OF_LENGTHS; ++i) {
            entry.myLengths[i] = myLengths[i];
        }
        entry.myAlignmentType = myAlignmentType;
        entry.mySupportedFontModifier = mySupportedFontModifier;
        entry.myFontModifier = myFontModifier;
        if (myFontFamilies != null) {
            entry.myFontFamilies = new ArrayList<>(myFontFamilies);
        }
        entry.myVerticalAlignCode = myVerticalAlignCode;
        return entry;
    }

    /**
     * Returns null when no space-after was set; otherwise returns a new entry whose mask and
     * lengths hold only that one value. start drops this value and end keeps only it.
     */
    public HMCSSEntry end() {
        HMCSSEntry entry ;

        if ((myFeatureMask & (1 << LENGTH_SPACE_AFTER)) == 0) {
            entry = null;
        } else {
            entry = new HMCSSEntry();
            entry.myFeatureMask = 1 << LENGTH_SPACE_AFTER;

            // 仅仅复制“space after”的length
            entry.myLengths[LENGTH_SPACE_AFTER] = myLengths[LENGTH_SPACE_AFTER];
        }
        return entry;
    }

    /**
     * css继承 不继承段前、段后间距
     * @return
     */
    public HMCSSEntry inherited() {
        // For example, a mask of 96 (space-before 1<<5 plus space-after 1<<6) becomes 0, so the
        // inherited entry isEmpty.
        HMCSSEntry entry = new HMCSSEntry();
        //去掉段前、段后间距
        entry.myFeatureMask = myFeatureMask & ~((1 << LENGTH_SPACE_BEFORE) | (1 << LENGTH_SPACE_AFTER));

        for (int i = 0; i < NUMBER_OF_LENGTHS; ++i) {
            entry.myLengths[i] = myLengths[i];
        }
        entry.myAlignmentType = myAlignmentType;
        entry.mySupportedFontModifier = mySupportedFontModifier;
        entry.myFontModifier = myFontModifier;
        if (myFontFamilies != null) {
            entry.myFontFamilies = new ArrayList<>(myFontFamilies);
        }
        entry.myVerticalAlignCode = myVerticalAlignCode;
        return entry;
    }

    /**
     * Labels follow the FONT_MODIFIER_* bit order from 1<<0 to 1<<7, and each one is prefixed with
     * + for TRUE, - for FALSE and ? for UNDEFINED.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("");
        sb.append("CSS:");
        String[] fontModifierLabel = {"粗体", "斜体", "下划线", "删除线", "SMALLCAPS", "INHERIT", "SMALLER", "LARGER"};
        for (int i = 0; i < fontModifierLabel.length; i++) {
            int j = 1 << i;
            if (fontModifier(j) == Boolean3.TRUE) {
                sb.append("   +").append(fontModifierLabel[i]);
            } else if (fontModifier(j) == Boolean3.FALSE) {
                sb.append("   -").append(fontModifierLabel[i]);
            } else {
                sb.append("   ?").append(fontModifierLabel[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Plain holder for four font measurements that only the constructor sets; its fields are
     * package-private.
     */
    public static final class Metrics {
        /**
         * 字体大小
         */
        int fontSize;

        /**
         * 字体的X高度
         */
        int fontXHeight;
        /**
         * 全角字符宽度
         */
        int fullWidth;
        /**
         * 行高
         */
        int fullHeight;

        Metrics(int ptSize, int xHeight, int w, int h) {
            fontSize = ptSize;
            fontXHeight = xHeight;
            fullWidth = w;
            fullHeight = h;
        }

    }

    /**
     * An immutable size with a SIZE_UNIT_* code, so entries can share instances.
     */
    @Keep
    public static class LengthType{
        public final int unit;
        public final short size;
        public LengthType(short size,int unit){
            this.unit = unit;
            this.size = size;
        }
        /**
         * True for px and pt, and also for rem when includeRem is set; em, ex and percent give
         * false.
         */
        public boolean isUnitAbstract(boolean includeRem){
            return includeRem ? NumberUtils.isIn(unit, SIZE_UNIT_PIXEL, SIZE_UNIT_POINT, SIZE_UNIT_REM_100) :
                    NumberUtils.isIn(unit, SIZE_UNIT_PIXEL, SIZE_UNIT_POINT);
        }

        /**
         * Indexed by unit, so a unit outside 0–5 makes toString throw
         * ArrayIndexOutOfBoundsException; for example, size 150 with SIZE_UNIT_EM_100 prints
         * "150em100".
         */
        private final static String[] danwei = new String[]{"px","pt", "em100","rem100", "ex100", "%"};

        @Override
        public String toString() {
            return String.valueOf(size) + danwei[unit];
        }
    }
}
