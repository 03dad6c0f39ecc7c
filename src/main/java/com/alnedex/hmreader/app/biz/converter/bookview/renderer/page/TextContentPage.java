/*
 * Renders one paginated text page onto the book view canvas. It draws the background, the chapter
 * title lines on a chapter's first page, the body line segments, and highlight rectangles for the
 * current range and for each extra range. Outside flip mode 4 it also draws the time and battery
 * bar, the progress header, the page icon, the footer notice and the page title. renderContent
 * wraps drawPage, which reads ranges, the touch handler and the page listener from the
 * PageViewState and returns the tap event node for the page. Highlight positions count the chapter
 * name plus one newline ahead of the body text, so body ranges are shifted by that length before
 * they are matched.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.CanvasUtils;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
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
import com.alnedex.hmreader.app.biz.converter.bean.HMChapterNameLines;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ChapterContent;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectDelegateEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.RectTapEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.PageTextFormatter;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.BatteryTimeBar;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.decor.BookmarkIcon;
import com.alnedex.hmreader.app.biz.debug.timing.TimingLogger;
import com.alnedex.hmreader.pagination.LineSegment;
import com.alnedex.hmreader.pagination.PageLine;
import com.alnedex.hmreader.pagination.Paragraph;

public class TextContentPage extends PageInfoProvider {
    /**
     * Gap used on the left of the time bounds and between the progress header and the page's right
     * edge.
     */
    public static final float headerMargin = CommonUtils.dp2px(HMApp.getApp(), 8);
    public PageLine pageData;
    /**
     * The constructor sets this from the page's progress; its measured width is cached in
     * headerTextWidth on the first draw.
     */
    public String headerText = "";
    public HMChapterNameLines chapterName;
    public String pageTitle;
    /**
     * Zero until drawHeaderText first measures headerText; any value of zero or less makes it
     * measure again.
     */
    public float headerTextWidth;
    public int pageIndex;
    private static Paint sSharedPaint;
    /**
     * Holds the highlight range of the most recent render, set to [0, 0) when that render had no
     * range.
     */
    private Range lastHighlight = new Range(0, 0);
    /**
     * Extra offset added to the page title (downward in portrait, rightward in landscape) and to
     * the footer margin in portrait.
     */
    private int lineOffset;

    public TextContentPage(PageLine pageData, HMChapterNameLines chapterName, int lineOffset, int pageIndex, String pageTitle) {
        this.pageData = pageData;
        this.headerText = PageTextFormatter.formatPageProgress(pageData);
        this.chapterName = chapterName;
        this.lineOffset = lineOffset;
        this.pageIndex = pageIndex;
        this.pageTitle = pageTitle;
    }

    @Override
    protected BookViewEventNode renderContent(HMCanvas canvas, ColorOrBitmapBackground colorOrBitmapBackground, BookViewAttrs attrs, PageViewState state) {
        long start = System.currentTimeMillis();
        Range range = state.range;
        try {
            // config.startIndex and config.endIndex are passed as the page width and height, the
            // same way drawPage reads them.
            return drawPage(canvas, colorOrBitmapBackground, BatteryTimeBar.getBatteryBounds(this.pageData.config.startIndex,
                    this.pageData.config.endIndex), attrs, state);
        } finally {
            // Runs even when drawPage throws, so lastHighlight always matches the state of the
            // latest attempt.
            if (range == null) {
                lastHighlight.setStart(0).setEnd(0);
            } else {
                lastHighlight.setStart(range.start).setEnd(range.end);
            }
            Logging.d("TextContentPage", "TextContentPage::doDraw耗时：" + (System.currentTimeMillis() - start));
        }
    }

    private BookViewEventNode drawPage(HMCanvas canvas, ColorOrBitmapBackground colorOrBitmapBackground, RectF battery, BookViewAttrs attrs, PageViewState state) {
        int titleLength;
        String chapterName;
        if (this.chapterName == null) {
            chapterName = "";
        } else {
            chapterName = this.chapterName.mChapterName;
        }
        // Body positions in the ranges start after the chapter name and one newline, so this
        // length is subtracted before ranges are matched to segments.
        titleLength = StringUtils.length(chapterName) + StringUtils.length("\n");
        TimingLogger timingLogger = new TimingLogger();
        HMRenderer.drawBackground(canvas, colorOrBitmapBackground);
        timingLogger.logElapsed("TextContentPage", "drawBackground");
        ReadingTheme theme = ReadSettings.getTheme();
        Paint sharedPaint = getSharedPaint();
        // The title is drawn only on a chapter's first page (index 0), and only when it has title
        // lines.
        if (this.pageData.index == 0 && HMChapterNameLines.isNotEmpty(this.chapterName)) {
            HMTextPaint textPaint = ReadSettings.createFontPaint();
            for (Paragraph p : this.chapterName.mLines) {
                p.draw(canvas, textPaint);
            }
            int contentStart = chapterName.length();
            sharedPaint.setColor(theme.getPressedColor());
            // The current range fills the whole title only when it starts at position 0; otherwise
            // the title stays plain.
            if (state.range != null && state.range.start == 0) {
                drawHighlight(canvas, sharedPaint, state.range, true);
            }
            if (ListUtils.isNotEmpty(state.ranges)) {
                sharedPaint.setColor(theme.getAccentColor());
                // Stops at the first range that starts at or past the end of the name, so
                // state.ranges is expected in ascending start order; ranges after that point
                // belong to the body.
                for (Range r : state.ranges) {
                    if (r.start >= contentStart) {
                        break;
                    }
                    drawHighlight(canvas, sharedPaint, r, false);
                }
            }
        }
        timingLogger.logElapsed("TextContentPage", "drawTitle");

        HMTextPaint paint = ReadSettings.createTextPaint();
        TextPaint textPaint = ReadSettings.getTextPaint();

        if (!ListUtils.isEmpty(this.pageData.segments)) {
            Range hl = state.range;
            // With a non-empty current range, each segment gets its highlight right after its
            // text, and the pressed color is set again for every segment.
            if (hl != null && !hl.isEmpty()) {
                for (LineSegment line : this.pageData.segments) {
                    line.draw(canvas, paint);
                    sharedPaint.setColor(theme.getPressedColor());
                    drawLineHighlight(line, canvas, sharedPaint, hl, titleLength);
                }
            } else {
                for (LineSegment line : this.pageData.segments) {
                    line.draw(canvas, paint);
                }
            }
            timingLogger.logElapsed("TextContentPage", "drawLines");
            // Extra ranges are painted after all segments, in the accent color, so they lie over
            // the text and the current-range highlight; every range is tried against every
            // segment, and drawLineHighlight skips pairs that do not overlap.
            if (ListUtils.isNotEmpty(state.ranges)) {
                sharedPaint.setColor(theme.getAccentColor());
                for (LineSegment line : this.pageData.segments) {
                    for (Range seg : state.ranges) {
                        drawLineHighlight(line, canvas, sharedPaint, seg, titleLength);
                    }
                }
            }
            timingLogger.logElapsed("TextContentPage", "drawGreps");
        }
        int pageMode = attrs.mFlipModeId;
        // Flip mode 4 skips the time, battery and progress header; the same check below also skips
        // the page icon, footer notice and page title.
        if (attrs.mFlipModeId != 4) {
            BatteryTimeBar.drawTime(canvas, textPaint, BatteryTimeBar.timeBounds, battery);
            drawHeaderText(canvas, textPaint, attrs);
        }
        // The bookmark lookup uses pageIndex and this page's start and end positions.
        if (state.touchHandler != null && state.touchHandler.hasBookmarkInRange(this.pageIndex, this.getStartPosition(), this.getEndPosition())) {
            BookmarkIcon.drawBookmark(canvas, attrs);
        }

        int maxWidth = this.pageData.config.startIndex;
        int maxHeight = this.pageData.config.endIndex;
        BookViewEventNode node = null;
        // A selected page gets the icon, plus a tap node over the icon's rectangle.
        if (pageMode != 4 && state.selected) {
            RectF rect = HMRenderer.drawIcon(canvas, maxWidth, maxHeight);
            node = new RectTapEventNode(state.renderer, rect, state.pageListener);
        }
        // On the footer notice path, the margin grows by lineOffset in portrait (width smaller
        // than height). The title then keeps clear of the notice bounds plus two side paddings.
        // The returned node combines the icon node, which may be null, with a delegate node over
        // the notice.
        if (state.pageListener instanceof ChapterContent && pageMode != 4) {
            ChapterContent cc = (ChapterContent) state.pageListener;
            float margin = TextContentPage.margin;
            if (maxWidth < maxHeight) {
                margin += lineOffset;
            }

            RectF bounds = HMRenderer.drawFooterNotice(canvas, maxWidth, maxHeight, margin);
            RectDelegateEventNode delegateEvent = new RectDelegateEventNode(state.renderer, bounds, cc);
            drawPageTitle(canvas, textPaint, bounds.width() + TextHeaderCutter.sidePadding * 2, attrs);
            node = new CompositeBookViewEvent(node, delegateEvent);
        } else if (pageMode != 4) {
            drawPageTitle(canvas, textPaint, TextHeaderCutter.sidePadding, attrs);
        }
        // Null when flip mode is 4, or when the page is not selected and the listener is not a
        // ChapterContent.
        return node;
    }

    /**
     * With title true, fills each title paragraph from its first char's x to the end of its last
     * char; with false, paints only the part of each paragraph that overlaps the range.
     */
    private void drawHighlight(Canvas canvas, Paint sharedPaint, Range range, boolean title) {
        if (!title) {
            for (Paragraph paragraph : chapterName.mLines) {
                Logging.d("TextContentPage", "阅读高亮[" + range.start + ", " + range.end + ")");
                int start = NumberUtils.minMin(range.start, 0);
                int end = NumberUtils.minMin(range.end, 0);
                // A paragraph overlaps [start, end) unless its last char is before start or its
                // first char is at or past end; the loop ends at the first paragraph with no
                // overlap rather than skipping it.
                if (paragraph.end - 1 < start || paragraph.start > end - 1) {
                    break;
                }
                int ds = paragraph.start;
                int de = paragraph.end;
                int lineEnd = NumberUtils.minMin(ds, start);
                int lineStart = NumberUtils.maxMax(de, end);
                // Char indices are relative to the paragraph start, so ds is subtracted; right
                // uses the end of the last covered char, hence the -1.
                float left = paragraph.getCharX(lineEnd - ds);
                float right = paragraph.getCharEnd(lineStart - ds - 1);
                canvas.drawRect(left, paragraph.lineTop, right, paragraph.lineBottom, sharedPaint);
            }
        } else {
            for (Paragraph paragraph : chapterName.mLines) {
                // The char count is capped at the text length so charEnds is never read past the
                // chars the paragraph holds.
                int count = paragraph.end - paragraph.start;
                int textCount = paragraph.text.length();
                if (count > textCount) {
                    count = textCount;
                }
                float left = paragraph.charX[0];
                float right = paragraph.charEnds[count - 1];
                canvas.drawRect(left, paragraph.lineTop, right, paragraph.lineBottom, sharedPaint);
            }
        }
    }


    private void drawPageTitle(Canvas canvas, TextPaint paint, float pageIconWidth, BookViewAttrs attrs) {
        int maxWidth = this.pageData.config.startIndex;
        int maxHeight = this.pageData.config.endIndex;

        float left = TextHeaderCutter.sidePadding;
        // The title line runs from the side padding to the page width minus the reserved icon
        // width; its baseline is the text size plus margin.
        float right = maxWidth - pageIconWidth;
        float bottom = paint.getTextSize() + TextContentPage.margin;
        // Portrait pages move the title down by lineOffset; landscape pages move it right.
        if (maxWidth < maxHeight) {
            bottom += lineOffset;
        } else {
            left += lineOffset;
        }
        CanvasUtils.drawSingleLine(canvas, paint, this.pageTitle, left, right, bottom);
    }

    private void drawHeaderText(Canvas canvas, TextPaint textPaint, BookViewAttrs attrs) {
        if (this.headerTextWidth <= 0) {
            this.headerTextWidth = textPaint.measureText(this.headerText);
        }
        // Right-aligns the header. For example, width 1080, a 24 px margin and 100 px of text give
        // left 956. The baseline comes from timeBounds, so the header sits on the same line as the
        // time.
        float left = this.pageData.config.startIndex - headerMargin - this.headerTextWidth;
        float baseLine = PaintUtils.getBaseLine(BatteryTimeBar.timeBounds, textPaint);
        canvas.drawText(this.headerText, left, baseLine, textPaint);
    }

    private void drawLineHighlight(LineSegment line, Canvas canvas, Paint mPaint, Range range, int titleLength) {
        // Shifts range ends from chapter positions to segment positions. Start 18 with titleLength
        // 5 becomes 13, which then passes through NumberUtils.minMin with 0.
        int start = NumberUtils.minMin(range.start - titleLength, 0);
        int end = NumberUtils.minMin(range.end - titleLength, 0);
        // Same overlap rule as in drawHighlight. A segment [10, 20) against [13, 25) passes,
        // because 19 is not below 13 and 10 is not above 24.
        if (line.getEnd() - 1 < start || line.getStart() > end - 1) {
            return;
        }
        int ds = line.getStart();
        int de = line.getEnd();
        int lineEnd = NumberUtils.minMin(ds, start);
        int lineStart = NumberUtils.maxMax(de, end);
        float left = line.getCharX(lineEnd - ds);
        float right = line.getCharRight(lineStart - ds - 1);
        // drawRect takes line.endX as the top and line.rightX as the bottom of the highlight.
        canvas.drawRect(left, line.endX, right, line.rightX, mPaint);
    }

    @Override
    public int getChapterIndex() {
        // Returns pageIndex, the same value used for the bookmark lookup.
        return this.pageIndex;
    }

    @Override
    public int getStartPosition() {
        // Zero when there is no page data.
        return this.pageData == null ? 0 : this.pageData.getStart();
    }

    @Override
    public int getEndPosition() {
        // Zero when there is no page data.
        return this.pageData == null ? 0 : this.pageData.getEnd();
    }

    /**
     * Lazily creates one Paint that every page shares, and that BatteryTimeBar also uses when it
     * gets no text paint. Its color stays as the last caller left it, so each user sets the color
     * it needs first.
     */
    public static Paint getSharedPaint() {
        if (sSharedPaint == null) {
            sSharedPaint = new Paint();
        }
        return sSharedPaint;
    }
}
