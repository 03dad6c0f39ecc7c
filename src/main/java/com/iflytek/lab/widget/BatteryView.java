/*
 * Draws a battery icon: a stroked body, a small filled cap on the right, and a filled bar whose
 * pixel width is level. Sizes come from the layout params rather than the measured size, so
 * layout_width and layout_height must be exact pixel values. MATCH_PARENT (-1) or WRAP_CONTENT
 * (-2) would give negative drawing coordinates.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BatteryView extends View {

    private int level;
    private Paint paint;
    private int color;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    public int getLevel() {
        return level;
    }

    /**
     * 设置等级
     *
     * @param level 电量填充宽度
     */
    public void setLevel(int level) {
        // Level is not clamped. The fill runs from x=2 to level+2, so with width 40 the body ends
        // at x=36 and any level above 34 extends past the body.
        this.level = level;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        // Does not redraw; changeColor adds postInvalidate, which can be called from any thread.
        paint.setColor(color);
    }

    public void changeColor(int color) {
        setColor(color);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int width = params.width;
        int height = params.height;
        // For example, height 20 gives 5, so the cap spans y=5 to y=15.
        int size10 = height / 4; // 电池头上下留白

        // The colour is reapplied on each draw. In the layout editor this step is skipped, so the
        // paint keeps its default black instead of the unset colour field.
        if (!isInEditMode()) {
            paint.setColor(color);
        }

        // 画电池外面
        paint.setStyle(Paint.Style.STROKE);
        // The body stops 4px short of the right edge to leave room for the cap drawn next.
        canvas.drawRect(0, 0, width - 4, height - paint.getStrokeWidth(), paint);

        // 画电池头
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(width - 4, size10, width, height - size10, paint); // 画头部

        // 填充电量
        canvas.drawRect(2, 2, level + 2, height - 2, paint);
    }
}
