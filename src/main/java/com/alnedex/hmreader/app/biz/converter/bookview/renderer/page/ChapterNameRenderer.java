/*
 * Draws the page shown while chapter content is not ready: a loading message at mid-screen, the
 * chapter name laid out by TextHeaderCutter.cutChapterName, the time bar and a tap area for the
 * icon. Callers set the name and the message. The layout is computed lazily during rendering and
 * cached both in this instance and in TextPageCache, keyed by name, page size and font face. Flip
 * mode 4 leaves out the time bar, the icon and the tap area.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.bookview.canvas.HMTextPaint;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.book.domain.TextPageCache;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bean.CutChapterNameParams;
import com.alnedex.hmreader.app.biz.converter.bean.HMChapterNameLines;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectTapEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.ChapterNameCutter;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.BatteryTimeBar;
import com.alnedex.hmreader.pagination.Paragraph;

import java.util.HashMap;
import java.util.Map;

public class ChapterNameRenderer extends PageRenderBase {
    /**
     * Laid-out name rows; null or empty means they still need computing for the current
     * chapterName.
     */
    private HMChapterNameLines chapterLines;
    private String loadingText;
    private String chapterName;

    /**
     * Shared by all instances and keyed only by the text, so the width stored the first time a
     * given text is measured is returned for that text on every later call.
     */
    private static Map<String, Float> textWidthCache = new HashMap<>(101);

    /**
     * Clearing chapterLines only on a real change forces a new layout on the next render and keeps
     * the existing layout when the same name is set again.
     */
    public void setChapterName(String chapterName) {
        if (!TextUtils.equals(this.chapterName, chapterName)) {
            this.chapterName = chapterName;
            chapterLines = null;
        }
    }

    /**
     * Does nothing while rows exist or the name is blank. Otherwise it tries the shared cache
     * first and cuts the name only on a miss, storing only a non-empty result, so an empty cut is
     * tried again on the next render.
     */
    private void ensureLines(int width, int height) {
        if (HMChapterNameLines.isEmpty(chapterLines) && StringUtils.isNotBlank(chapterName)) {
            HMTextPaint paint = ReadSettings.createFontPaint();
            chapterLines = TextPageCache.getCachedChapterNameLines(chapterName, width, height, paint.getFaceId());
            if (HMChapterNameLines.isEmpty(chapterLines)) {
                CutChapterNameParams params = ChapterNameCutter.createCutParams(width, height);
                HMChapterNameLines chapterNameLines = TextHeaderCutter.cutChapterName(paint, chapterName, params);
                if (HMChapterNameLines.isNotEmpty(chapterNameLines)) {
                    chapterLines = chapterNameLines;
                    TextPageCache.putCachedChapterNameLines(chapterName, width, height, paint.getFaceId(), chapterNameLines);
                }
            }
        }
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    @Override
    protected BookViewEventNode renderContent(HMCanvas canvas, ColorOrBitmapBackground background, BookViewAttrs attrs, PageViewState state) {
        RectTapEventNode eventNode = null;
        int width = attrs.mScreenWidth;
        int height = attrs.mScreenHeight;
        ensureLines(width, height);
        int flipMode = attrs.mFlipModeId;
        TextPaint timePaint = ReadSettings.getTextPaint();
        RectF battery = BatteryTimeBar.getBatteryBounds(width, height);
        // When a full redraw is allowed, everything is painted; otherwise a page visited before
        // only repaints the battery bounds and redraws the time.
        if (canDraw(canvas, background)) {
            HMRenderer.drawBackground(canvas, background);
            drawLoading(canvas);
            drawLines(canvas);
            if(flipMode != 4) {
                BatteryTimeBar.drawTime(canvas, timePaint, BatteryTimeBar.timeBounds, battery);
                if (state.selected)
                    HMRenderer.drawIcon(canvas, canvas.getWidth(), canvas.getHeight());
            }
        } else if (isVisited(1)) {
            // Clipping to the battery rectangle keeps the background repaint from covering the
            // page content drawn earlier.
            canvas.clipRect(battery);
            HMRenderer.drawBackground(canvas, background);
            if(flipMode != 4) {
                BatteryTimeBar.drawTime(canvas, timePaint, BatteryTimeBar.timeBounds, battery);
            }
        }
        // In flip mode 4 no tap node is built, so the method returns null.
        if(flipMode != 4) {
            RectF rect = HMRenderer.calculateIconRect(null, width, height);
            eventNode = new RectTapEventNode(state.renderer, rect, state.pageListener);
        }
        return eventNode;
    }

    /**
     * The first call for a text measures it with the given paint and stores the width; a second
     * call with the same text returns the stored value without measuring.
     */
    private static float measureCachedWidth(String text, TextPaint paint) {
        Float length = textWidthCache.get(text);
        float leftBuf;
        if (length != null) {
            leftBuf = length;
        } else {
            leftBuf = paint.measureText(text);
            textWidthCache.put(text, leftBuf);
        }
        return leftBuf;
    }

    /**
     * Falls back to a built-in message when loadingText is null or blank. The text size comes from
     * the default padding value, x is the left edge that centers the measured width, and the
     * baseline sits at half the canvas height.
     */
    private void drawLoading(HMCanvas canvas) {
        String loading = loadingText;
        if (StringUtils.isBlank(loading)) {
            loading = "正在加载,请稍候...";
        }
        TextPaint paint = ReadSettings.createTextPaint();
        paint.setTextSize(ReadSettings.getDefaultPadding());
        float leftBuf = measureCachedWidth(loading, paint);
        canvas.drawText(loading, (int) ((canvas.getWidth() - leftBuf) / 2), canvas.getHeight() / 2, paint);
    }

    /**
     * Each Paragraph draws itself at the positions set by cutChapterName; nothing is drawn when
     * there are no rows.
     */
    private void drawLines(Canvas canvas) {
        if (!HMChapterNameLines.isEmpty(chapterLines)) {
            HMTextPaint paint = ReadSettings.createFontPaint();
            for (Paragraph line : chapterLines.mLines) {
                line.draw(canvas, paint);
            }
        }
    }
}
