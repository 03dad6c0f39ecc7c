/*
 * Lays out and draws the time and battery indicator at the bottom left of a page. updateTimeBounds
 * sizes a box for the time text. getBatteryBounds calls it and places a battery rectangle to the
 * right, centered on the same line. drawTime computes a baseline from the box and draws the clock
 * and battery. Both bounds live in static fields that are recomputed only when the height changes,
 * so timeBounds is set only after one of the two layout methods has run.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.PaintUtils;
import com.alnedex.hmreader.app.biz.book.domain.ReadingTheme;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.TimeBatteryHelper;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.NotchHeightUtil;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextContentPage;

public class BatteryTimeBar {
    /**
     * Shared with TextContentPage, which passes it to drawTime and aligns the progress header's
     * baseline to it.
     */
    public static RectF timeBounds = null;
    /**
     * Height the timeBounds were last computed for; width is not part of this key.
     */
    public static int cachedHeight = 0;
    private static Paint antiAliasPaint;
    private static final float footerMargin = CommonUtils.dp2px(HMApp.getApp(), 5);
    private static RectF cachedBounds = null;
    /**
     * Height that cachedBounds belongs to.
     */
    private static int cachedKey = 0;

    private static Paint getAntiAliasPaint() {
        if (antiAliasPaint == null) {
            antiAliasPaint = new Paint();
            antiAliasPaint.setAntiAlias(true);
        }
        return antiAliasPaint;
    }

    public static void updateTimeBounds(TextPaint textPaint, int width, int height) {
        Paint paint;
        if (textPaint == null) {
            // Without a text paint, the shared TextContentPage paint is measured instead.
            paint = TextContentPage.getSharedPaint();
        } else {
            paint = textPaint;
        }
        // The same height as last time reuses the existing box, even if the paint or the width
        // changed.
        if (timeBounds != null && height == cachedHeight) {
            return;
        }
        cachedHeight = height;
        // the bounds are sized for a fixed sample time so they do not change as the clock ticks
        String sampleTime = "00:00";
        float[] widths = new float[sampleTime.length()];
        paint.getTextWidths(sampleTime, widths);
        float textWidth = 0;
        for (float w : widths) {
            textWidth += w;
        }
        float left = TextContentPage.headerMargin;
        // The box bottom sits footerMargin above the page bottom and its top one text height
        // higher; landscape pages move it right by the notch height.
        float top = height - footerMargin;
        if (width > height) {
            left += NotchHeightUtil.getNotchHeight();
        }
        float height1 = PaintUtils.getTextHeight(paint);
        float bottom = top;
        top = bottom - height1;
        timeBounds = new RectF(left, top, left + textWidth, bottom);
    }

    private static void drawBatteryBar(Canvas canvas, TextPaint textPaint, float baseline, float xLeft, RectF battery) {
        String time = TimeBatteryHelper.getCurrentTime();
        canvas.drawText(time, baseline, xLeft, textPaint);

        Paint paint = getAntiAliasPaint();
        // shim is the battery head width in px, and it is also subtracted twice from the fill
        // span; indent trims the head to half the body height.
        float shim = 4, indent = battery.height() / 4;
        float batteryLeft = battery.left;
        float batteryTop = battery.top;
        float batteryRight = battery.right;
        float batteryBottom = battery.bottom;

        //draw battery progress
        int batteryScale = TimeBatteryHelper.getBatteryScale();
        int batteryLevel = TimeBatteryHelper.getBatteryLevel();
        // Scales the level to the inner span: width 48, level 50 and scale 100 give 50 * 40 / 100
        // = 20. A scale of 0 or less yields no fill instead of a division by zero.
        float fillingWidth = batteryScale <= 0 ? 0 : batteryLevel * (battery.width() - shim - shim) / batteryScale;

        ReadingTheme theme = ReadSettings.getTheme();

        //draw battery border
        paint.setColor(ReadingTheme.getColorByName(theme.getName()));

        // The paint is shared, so the style is set before the outlined body and again before the
        // filled head and bar.
        paint.setStyle(Paint.Style.STROKE);
        float strokeWidth = paint.getStrokeWidth();
        canvas.drawRect(batteryLeft, batteryTop + strokeWidth, batteryRight - shim, batteryBottom - strokeWidth, paint);

        paint.setStyle(Paint.Style.FILL);
        //draw battery head
        canvas.drawRect(batteryRight - shim, batteryTop + indent, batteryRight, batteryBottom - indent, paint);
        //draw filling progress
        strokeWidth = 2;
        canvas.drawRect(batteryLeft + strokeWidth, batteryTop + strokeWidth, batteryLeft + strokeWidth + fillingWidth, batteryBottom - strokeWidth, paint);
    }

    public static RectF getBatteryBounds(int width, int height) {
        // Reuses the last rectangle whenever the height matches, whatever the width.
        if (cachedBounds != null && height == cachedKey) {
            return cachedBounds;
        }
        int notchHeight = 0;
        if (width > height) {
            notchHeight = NotchHeightUtil.getNotchHeight();
        }
        cachedKey = height;

        TextPaint paint = ReadSettings.getTextPaint();
        updateTimeBounds(paint, width, height);
        float batteryWidth = timeBounds.width();
        float baseline = CommonUtils.dp2px(HMApp.getApp(), 10);
        float strokeWidth = CommonUtils.dp2px(HMApp.getApp(), 10);
        float width1 = CommonUtils.dp2px(HMApp.getApp(), 24);
        float left = TextContentPage.headerMargin;
        if (width > height) {
            left += notchHeight;
        }
        // The rectangle starts 10 dp tall, ending at y 100; the offset below moves its center onto
        // the time box center, so this starting y has no effect on the result.
        float height1 = 100;
        float bottom = height1;
        height1 -= strokeWidth;
        // The battery sits 10 dp to the right of the time box and is 24 dp wide.
        RectF batteryBounds = new RectF(left + batteryWidth + baseline,
                height1, left + batteryWidth + baseline + width1, bottom);
        float centerY = batteryBounds.centerY();
        float midY = timeBounds.centerY();
        batteryBounds.offset(0, midY - centerY);
        cachedBounds = batteryBounds;
        return batteryBounds;
    }

    public static void drawTime(Canvas canvas, TextPaint paint, RectF time, RectF battery) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float atomic = time.bottom + time.top;
        // Centers the text vertically: top 100, bottom 130, fm.top -28 and fm.bottom 7 give (230 -
        // 7 + 28) / 2 = 125.5, truncated to 125.
        int atomicInt = (int) ((atomic - fm.bottom - fm.top) / 2);
        // Passes the box's left edge and the baseline; drawBatteryBar hands them to drawText as x
        // and y, in that order.
        drawBatteryBar(canvas, paint, time.left, atomicInt, battery);
    }
}
