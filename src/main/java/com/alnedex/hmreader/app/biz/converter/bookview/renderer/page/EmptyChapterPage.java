/*
 * Draws the placeholder for a chapter with no content: background, the centered empty-chapter
 * message and the time/battery bar. It returns a tap node over the icon area whenever the flip
 * mode id is not 4. When canDraw is false it repaints only the time/battery area, and only if
 * index 1 has been visited.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectTapEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.BatteryTimeBar;

/**
 * 空章节页面
 */
public class EmptyChapterPage extends PageRenderBase {

    /**
     * One paint shared by all instances, created lazily.
     */
    private static Paint paint;

    /**
     * Anti-aliasing, center alignment and text size are set once at creation. Color and typeface
     * are reapplied on every call so theme or font changes take effect.
     */
    private static Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(ReadSettings.getDefaultPadding());
        }
        paint.setColor(ReadSettings.getThemeColor());
        paint.setTypeface(ReadSettings.getTypeface());
        return paint;
    }

    private void drawEmptyChapterText(HMCanvas canvas) {
        int width = canvas.getWidth();
        Paint paint = getPaint();
        // With center alignment, x is the middle of the text.
        int x = width / 2;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // The difference is cast to int before halving. With a canvas 1000 tall and 40px text
        // height, the baseline is at 480.
        int y = (int) (canvas.getHeight() - textHeight) / 2;
        canvas.drawText("章节为空", x, y, paint);
    }

    @Override
    protected BookViewEventNode renderContent(HMCanvas canvas, ColorOrBitmapBackground bg, BookViewAttrs bookViewAttrs, PageViewState attr) {
        int mFlipModeId = bookViewAttrs.mFlipModeId;
        TextPaint timePaint = ReadSettings.getTextPaint();
        RectF bb = BatteryTimeBar.getBatteryBounds(canvas.getWidth(), canvas.getHeight());
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        BookViewEventNode eventNode = null;
        if (canDraw(canvas, bg)) {
            HMRenderer.drawBackground(canvas, bg);
            drawEmptyChapterText(canvas);
            if (mFlipModeId != 4) {
                BatteryTimeBar.drawTime(canvas, timePaint, BatteryTimeBar.timeBounds, bb);
            }
        } else {
            if (isVisited(1)) {
                // The clip limits the background repaint to the battery bounds, leaving the rest
                // of the page untouched.
                canvas.clipRect(bb);
                HMRenderer.drawBackground(canvas, bg);
                if (mFlipModeId != 4) {
                    BatteryTimeBar.drawTime(canvas, timePaint, BatteryTimeBar.timeBounds, bb);
                }
            }
        }

        if (mFlipModeId != 4) {
            // The icon rectangle is computed even though no icon is drawn here, so taps there
            // still reach the page listener.
            RectF iconRect = HMRenderer.calculateIconRect(null, canvasWidth, canvasHeight);
            eventNode = new RectTapEventNode(attr.renderer, iconRect, attr.pageListener);
        }

        return eventNode;
    }

}
