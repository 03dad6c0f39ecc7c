/*
 * Theme contract for the book view: background, page color, shadow widths, scroll duration, and
 * releasing the background.
 */
package com.iflytek.lab.widget.bookview;

import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

public interface IBookViewTheme {
    ColorOrBitmapBackground getBookViewBackground();

    /**
     * @return 页面背景的颜色
     */
    int getPageBackColor();

    /**
     * 回收BookView背景
     */
    void recycleBookViewBackground();

    int getCoverShadowWidth();

    int getPageShadowWidth();

    int getScrollerDuration();
}
