/*
 * Immutable bundle of page width, page height, notch height and a line-spacing multiplier; the
 * constructor stores each argument as given, with no range checks.
 */
package com.alnedex.hmreader.app.biz.converter.bean;

public class CutChapterNameParams {

    //页宽，高
    public final int mPageWidth;
    public final int mPageHeight;
    public final int mNotchHeight;
    //行间距倍数
    public final float mTB;


    public CutChapterNameParams(int pageWidth, int pageHeight, int notchHeight, float tb) {
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
        mNotchHeight = notchHeight;
        mTB = tb;
    }
}
