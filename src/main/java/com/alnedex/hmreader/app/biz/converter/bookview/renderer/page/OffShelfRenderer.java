/*
 * Renders the page shown for an off-shelf book: the background plus one centred tip line, and in
 * most flip modes the battery/time bar and selection icon. The tip string, its paint and its
 * measured width are static and shared by all instances. renderContent returns only a tap node for
 * the icon area, or null in flip mode 4.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectTapEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.BatteryTimeBar;

public class OffShelfRenderer extends PageRenderBase {

    private static String offShelfText = null;
    private static Paint paint;
    /**
     * Measured once from the first draw and kept for all later draws. -1 means not yet measured.
     */
    private static float measuredWidth = -1f;

    /**
     * The paint is created under the HMRenderer.class lock, the same lock PayPageRenderer uses,
     * and gets its colour only once. Size and typeface are reset on every call.
     */
    private void ensurePaint() {
        synchronized (HMRenderer.class) {
            if (null == paint) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(ReadSettings.getThemeColor());
            }
        }
        paint.setTextSize(ReadSettings.getDefaultPadding());
        paint.setTypeface(ReadSettings.getTypeface());
    }

    @Override
    protected BookViewEventNode renderContent(HMCanvas canvas, ColorOrBitmapBackground bg, BookViewAttrs attrs, PageViewState state) {
        // get parameter
        int flipModeId = attrs.mFlipModeId;

        // drawing...
        TextPaint textPaint = ReadSettings.getTextPaint();
        int h = canvas.getHeight();
        int w = canvas.getWidth();
        RectF batteryBounds = BatteryTimeBar.getBatteryBounds(w, h);

        if (canDraw(canvas, bg)) {
            HMRenderer.drawBackground(canvas, bg);
            drawOffShelfTip(canvas);

            if (flipModeId != 4) {
                BatteryTimeBar.drawTime(canvas, textPaint, BatteryTimeBar.timeBounds, batteryBounds);
                if (state.selected) {
                    HMRenderer.drawIcon(canvas, canvas.getWidth(), canvas.getHeight());
                }
            }
        } else {
            // 清空不属于当前页的部分
            if (isVisited(1)) {
                canvas.clipRect(batteryBounds);
                HMRenderer.drawBackground(canvas, bg);

                if (flipModeId != 4) {
                    BatteryTimeBar.drawTime(canvas, textPaint, BatteryTimeBar.timeBounds, batteryBounds);
                }
            }
        }

        // The tip itself gets no event node, so only the icon area is tappable.
        RectTapEventNode node = null;
        if (flipModeId != 4) {
            RectF rect = HMRenderer.calculateIconRect(null, w, h);
            node = new RectTapEventNode(state.renderer, rect, state.pageListener);
        }
        return node;
    }

    private BookViewEventNode drawOffShelfTip(HMCanvas canvas) {
        if (null == offShelfText) {
            offShelfText = HMApp.getApp().getString(R.string.off_shelf_read_tip);
        }
        int h = canvas.getHeight();
        int w = canvas.getWidth();
        ensurePaint();
        // The width is measured after ensurePaint so it uses the current text size, but only the
        // first time.
        if (measuredWidth < 0) {
            measuredWidth = paint.measureText(offShelfText);
        }
        float x = (w - measuredWidth) / 2;
        // h / 2 is the text baseline, so the glyphs sit just above the exact centre.
        int y = h / 2;
        canvas.drawText(offShelfText, x, y, paint);
        return null;
    }
}
