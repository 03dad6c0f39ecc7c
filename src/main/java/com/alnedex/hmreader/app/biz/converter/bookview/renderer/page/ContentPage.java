/*
 * Renders one laid-out EPUB page. It draws the background, the chapter-title header and progress
 * text, then the body through EPubPageDrawer with highlight overlays, then the time/battery bar, a
 * tap icon when the page is selected, and a bookmark icon when the touch handler reports a
 * bookmark inside the page. Highlights come from the view state's single range plus its selected
 * ranges, keeping only those that reach into this page. Cover pages get none of the background,
 * header or footer decoration. It reports its chapter and text-position span for PageInfoProvider.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.CanvasUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PaintUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.CompositeBookViewEvent;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.bookview.canvas.HMTextPaint;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.book.domain.ReadingTheme;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectTapEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.EPubPageDrawer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.BatteryTimeBar;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.BookmarkIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容页面
 */
public class ContentPage extends PageInfoProvider {

    private static final int highlightColor = Color.parseColor("#5385DA");
    /**
     * Defaults to 0 until setChapterIndex is called. It is copied into each highlight and used for
     * the bookmark lookup.
     */
    private int chapterIndex;
    private Range pageRange = new Range(0, 0);
    private EPubPage page;
    /**
     * Added to the chapter title's baseline to push the header down.
     */
    private int topOffset = 0;

    public ContentPage(EPubPage page, int topOffset) {
        this.page = page;
        this.topOffset = topOffset;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ContentPage setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        return this;
    }

    /**
     * The first entry uses the theme's pressed color as background. Each selected range after it
     * uses the accent color. All use the footer color for text. Ranges that miss the page are
     * skipped, so the list may be empty.
     */
    private List<EPubPage.HighlightInfo> buildHighlights(PageViewState attr) {
        List<EPubPage.HighlightInfo> highlightInfos = new ArrayList<>();
        ReadingTheme theme = attr.book;
        int textColor = theme.getFooterColor();
        int backColor = theme.getPressedColor();
        EPubPage.HighlightInfo lastHighlightInfo = buildHighlight(attr.range, textColor, backColor);
        if (lastHighlightInfo != null) {
            highlightInfos.add(lastHighlightInfo);
        }

        List<Range> selectedRanges = attr.ranges;
        if (ListUtils.isNotEmpty(selectedRanges)) {
            backColor = theme.getAccentColor();
            for (Range range : selectedRanges) {
                lastHighlightInfo = buildHighlight(range, textColor, backColor);
                if (lastHighlightInfo != null) {
                    highlightInfos.add(lastHighlightInfo);
                }
            }
        }
        return highlightInfos;
    }

    /**
     * Returns null for a null or empty range, or one that does not overlap the page. With a page
     * spanning 100..200: 80..120 is kept; 80..100 is dropped because its end is not past 100;
     * 150..300 is kept; 200..250 is dropped because its start is not before 200. The whole range
     * is stored, not clipped to the page.
     */
    private EPubPage.HighlightInfo buildHighlight(Range range, int textColor, int backColor) {
        EPubPage.HighlightInfo highlightInfo = null;
        if (range != null && !range.isEmpty()) {
            int pageStart = page.start();
            int pageEnd = page.end();
            if (range.start < pageStart) {
                if (range.end > pageStart) {
                    highlightInfo = new EPubPage.HighlightInfo();
                    highlightInfo.range = range;
                    highlightInfo.textColor = textColor;
                    highlightInfo.backColor = backColor;
                    highlightInfo.chapterIndex = chapterIndex;
                }
            } else if (range.start < pageEnd) {
                highlightInfo = new EPubPage.HighlightInfo();
                highlightInfo.range = range;
                highlightInfo.textColor = textColor;
                highlightInfo.backColor = backColor;
                highlightInfo.chapterIndex = chapterIndex;
            }
        }

        return highlightInfo;
    }

    private void drawCatalogTitle(Canvas canvas, TextPaint timePaint, int mFlipModeId) {
        // Skipped when the page has no catalog item or the flip mode id is 4.
        if (page.mCatalogItem != null && mFlipModeId != 4) {
            String catalogTitle = page.mCatalogItem.text;
            // Baseline is margin + text size + topOffset. For example, a 10px margin, 30px text
            // and offset 0 give a baseline 50px from the top.
            float baseLineHeight = margin + timePaint.getTextSize() + topOffset;
            CanvasUtils.drawSingleLine(canvas, timePaint, catalogTitle, TextHeaderCutter.sidePadding, canvas.getWidth() - TextHeaderCutter.sidePadding, baseLineHeight);
        }
    }

    private void drawProgress(Canvas canvas, TextPaint timePaint) {
        if (!StringUtils.isBlank(page.mProgress)) {
            float progressTextWidth = timePaint.measureText(page.mProgress);
            // Right-aligns the progress text so its right edge sits sidePadding in from the canvas
            // edge.
            float progressTextDrawX = canvas.getWidth() - TextHeaderCutter.sidePadding - progressTextWidth;
            // Progress shares the time text's baseline. The bounds refreshed here are also the
            // ones drawTime reads later in renderContent.
            BatteryTimeBar.updateTimeBounds(timePaint, canvas.getWidth(), canvas.getHeight());
            float baseLine = PaintUtils.getBaseLine(BatteryTimeBar.timeBounds, timePaint);
            canvas.drawText(page.mProgress, progressTextDrawX, baseLine, timePaint);
        }
    }

    @Override
    protected BookViewEventNode renderContent(HMCanvas canvas, ColorOrBitmapBackground bg, BookViewAttrs bookViewAttrs, PageViewState attr) {
        Logging.d("HMEPubContentPage", "doDraw");
        int mFlipModeId = bookViewAttrs.mFlipModeId;
        TextPaint timePaint = ReadSettings.getTextPaint();
        if (!page.isCover) {
            HMRenderer.drawBackground(canvas, bg);
        }
        if (!page.isCover) {
            drawCatalogTitle(canvas, timePaint, mFlipModeId);
            if (mFlipModeId != 4) {
                drawProgress(canvas, timePaint);
            }
        }
        // A fresh text paint is created for each render.
        HMTextPaint textPaint = ReadSettings.createTextPaint();
        List<EPubPage.HighlightInfo> highlightInfos = buildHighlights(attr);
        int textColor = ReadSettings.getTheme().getFooterColor();
        // Links are drawn in the same color as body text.
        int linkColor = textColor;
        boolean nightMode = ReadSettings.isNightMode(HMApp.getApp());
        BookViewEventNode eventNode = EPubPageDrawer.renderPage(page, canvas, textPaint, textColor, linkColor, nightMode, bookViewAttrs, attr, highlightInfos);
        RectTapEventNode iconEventNode = null;
        // The time/battery bar is drawn after the body so it appears on top. The icon's rectangle
        // becomes the tap target only when the page is selected.
        if (!page.isCover && mFlipModeId != 4) {
            RectF bb = BatteryTimeBar.getBatteryBounds(canvas.getWidth(), canvas.getHeight());
            BatteryTimeBar.drawTime(canvas, timePaint, BatteryTimeBar.timeBounds, bb);
            if (attr.selected) {
                RectF iconRect = HMRenderer.drawIcon(canvas, canvas.getWidth(), canvas.getHeight());
                iconEventNode = new RectTapEventNode(attr.renderer, iconRect, attr.pageListener);
            }
        }
        // The bookmark is drawn last so it overlays the text. It is shown when a bookmark falls
        // between page.start() and page.end() in this chapter.
        if (attr.touchHandler != null && attr.touchHandler.hasBookmarkInRange(chapterIndex, page.start(), page.end())) {
            BookmarkIcon.drawBookmark(canvas, bookViewAttrs);
        }
        // iconEventNode may be null here.
        return new CompositeBookViewEvent(eventNode, iconEventNode);
    }

    @Override
    public int getChapterIndex() {
        return chapterIndex;
    }

    @Override
    public int getStartPosition() {
        // The text position of the first item, or -1 for a null or empty page.
        return page == null || page.isEmpty() ? -1 : page.getItem(0).textPosition;
    }

    @Override
    public int getEndPosition() {
        // Exclusive end, one past the last item's position. For example, items at positions 40..59
        // give start 40 and end 60.
        return page == null || page.isEmpty() ? -1 : page.getLastItem().textPosition + 1;
    }

}
