package com.iflytek.lab.widget.bookview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.iflytek.lab.widget.MyScroller;

public interface IPageFlipMode {

    /**
     * Direction modes returned by getFlipDirectionMode.
     */
    int DIRECT_MODE_UNKNOWN = 0;
    int DIRECT_MODE_H = 1;
    int DIRECT_MODE_V = 2;

    boolean supportScroller();

    void downEvent(MotionEvent event);

    void moveEvent(MotionEvent event, int scrollFirstDirection, int curDirection);

    /**
     * Called when the touch ends; the returned info describes the scroll animation needed to
     * finish or cancel the flip.
     */
    ScrollerInfo upEventAndCalcScroller(MotionEvent event, int scrollFirstDirection, int curDirection);

    boolean computeScroller(MyScroller scroller);

    /**
     * Draws the current and next page bitmaps for the drag's first and current directions, each
     * one of BookView's MOVE_DIRECT_ values.
     */
    void draw(Canvas canvas, Bitmap curBitmap, Bitmap nextBitmap, int scrollFirstDirection, int curDirection);

    void setPaint(Paint paint);

    void setBookViewTheme(IBookViewTheme theme);

    void onSizeChanged(int w, int h, int ow, int oh);

    /**
     * 翻页的方向：
     * <ol>
     * <li>{@link #DIRECT_MODE_H} 水平翻页方向，横向</li>
     * <li>{@link #DIRECT_MODE_V} 垂直翻页方向，竖向</li>
     * </ol>
     *
     * @return 返回翻页方向的模式
     */
    int getFlipDirectionMode();

    int getFlipModeType();

    int getFlipDuration();
}
