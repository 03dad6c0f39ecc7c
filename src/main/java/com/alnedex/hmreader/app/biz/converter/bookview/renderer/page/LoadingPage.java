/*
 * Draws a loading placeholder page: background, a centered message, the time/battery bar and the
 * icon when the page is selected. It returns a tap node over the icon area unless the flip mode id
 * is 4. The battery and icon rectangles use the screen size from bookViewAttrs, while the text and
 * icon drawing use the canvas size.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.util.StringUtils;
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
 * 加载页面
 */
public class LoadingPage extends PageRenderBase {

    /**
     * May be null or blank, in which case a default message is drawn.
     */
    private String loadingText;

    public LoadingPage(String loadingText) {
        this.loadingText = loadingText;
    }

    @Override
    protected BookViewEventNode renderContent(HMCanvas canvas, ColorOrBitmapBackground bg, BookViewAttrs bookViewAttrs, PageViewState attr) {
        int width = bookViewAttrs.mScreenWidth;
        int height = bookViewAttrs.mScreenHeight;
        int mFlipModeId = bookViewAttrs.mFlipModeId;
        TextPaint timePaint = ReadSettings.getTextPaint();
        RectF bb = BatteryTimeBar.getBatteryBounds(width, height);
        BookViewEventNode eventNode = null;
        if (canDraw(canvas, bg)) {
            HMRenderer.drawBackground(canvas, bg);
            drawLoadingText(canvas);
            if (mFlipModeId != 4) {
                BatteryTimeBar.drawTime(canvas, timePaint, BatteryTimeBar.timeBounds, bb);
                if (attr.selected) {
                    HMRenderer.drawIcon(canvas, canvas.getWidth(), canvas.getHeight());
                }
            }
        } else {
            if (isVisited(1)) {
                canvas.clipRect(bb);
                HMRenderer.drawBackground(canvas, bg);
                // This partial repaint, limited to the battery bounds, draws the time whatever the
                // flip mode id is.
                BatteryTimeBar.drawTime(canvas, timePaint, BatteryTimeBar.timeBounds, bb);
            }
        }

        if (mFlipModeId != 4) {
            RectF iconRect = HMRenderer.calculateIconRect(null, width, height);
            eventNode = new RectTapEventNode(attr.renderer, iconRect, attr.pageListener);
        }

        return eventNode;
    }

    private void drawLoadingText(HMCanvas canvas) {
        String text = loadingText;
        if (StringUtils.isBlank(text)) {
            text = "正在加载,请稍候...";
        }
        TextPaint paint = ReadSettings.createTextPaint();
        // The original text size is restored after drawing, leaving the paint as it was obtained.
        float oldTextSize = paint.getTextSize();
        paint.setTextSize(ReadSettings.getDefaultPadding());
        float textWidth = paint.measureText(text);
        // Centers the text horizontally; for example, width 1080 and text width 300 give x = 390.
        // Half the canvas height is used as the baseline, so the text sits just above the middle.
        canvas.drawText(text, (int) ((canvas.getWidth() - textWidth) / 2), canvas.getHeight() / 2, paint);
        paint.setTextSize(oldTextSize);
    }

}
