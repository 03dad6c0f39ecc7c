/*
 * Shared base for horizontal page-flip modes. It reports the horizontal direction mode and a
 * default duration of 1000, ignores size changes, and keeps the theme and paint handed in by the
 * book view for subclasses to draw with.
 */
package com.iflytek.lab.widget.bookview.flipmode;

import android.graphics.Paint;

import com.iflytek.lab.widget.bookview.IBookViewTheme;
import com.iflytek.lab.widget.bookview.IPageFlipMode;

public abstract class BaseHFlipMode implements IPageFlipMode {

    /**
     * Null until setBookViewTheme runs; subclasses that read shadow sizes from it need that call
     * first.
     */
    protected IBookViewTheme theme;

    // horizontal flip direction mode
    @Override
    public int getFlipDirectionMode() {
        return DIRECT_MODE_H;
    }

    @Override
    public int getFlipDuration() {
        return 1000;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    @Override
    public void setBookViewTheme(IBookViewTheme theme) {
        this.theme = theme;
    }

    protected Paint mPaint;

    @Override
    public void setPaint(Paint paint) {
        this.mPaint = paint;
    }

}
