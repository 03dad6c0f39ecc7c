/*
 * Draws a chapter title page: the wrapped title rows centered near the top, an optional second
 * text below them, a border with inward-curved corners inset from the screen edges, and footer
 * text followed by a fixed notice near the bottom. TextHeaderCutter.buildPage splits the rows
 * beforehand, sizing them with this class's frameMargin and linePadding. renderContent paints the
 * background first and then draws the text, the frame and the footer over it. Vertical positions
 * switch between the portrait and landscape constants according to attrs.isHorizontal().
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.event.EventNodeFactory;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.AbstractPageRenderer;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.HMRenderer;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class ChapterNamePage extends AbstractPageRenderer {
    /**
     * Title rows in top-to-bottom order; each is drawn as one row with no further wrapping, so
     * each must already fit the frame width.
     */
    private List<String> lines;
    private String title;
    private String footer;
    /**
     * Extra downward shift in pixels, applied only to the frame's top edge, its top corner arcs
     * and the top ends of its side edges; the bottom edge stays at height minus frameMargin.
     */
    private int topOffset;
    public static final int titleSpacing = ReadSettings.toScaledPixels(26);
    public static final int copyrightOffset = ReadSettings.toScaledPixels(22);
    public static final int lineSpacing = ReadSettings.toScaledPixels(52);
    /**
     * Inset of the border from every screen edge; buildPage and the footer's width limit also use
     * it.
     */
    public static final int frameMargin = CommonUtils.dp2px(HMApp.getApp(), 13);
    private static final int portraitTitleTop = CommonUtils.dp2px(HMApp.getApp(), 180);
    private static final int landscapeTitleTop = CommonUtils.dp2px(HMApp.getApp(), 100);
    public static final int linePadding = CommonUtils.dp2px(HMApp.getApp(), 25);
    private static final int portraitTitleGap = CommonUtils.dp2px(HMApp.getApp(), 41);
    private static final int landscapeTitleGap = CommonUtils.dp2px(HMApp.getApp(), 31);
    private static final int lineHeight = CommonUtils.dp2px(HMApp.getApp(), 15);
    private static final int portraitFooterTop = CommonUtils.dp2px(HMApp.getApp(), 90);
    private static final int landscapeFooterTop = CommonUtils.dp2px(HMApp.getApp(), 75);
    private static final int footerGap = CommonUtils.dp2px(HMApp.getApp(), 10);
    private static final int frameCorner = CommonUtils.dp2px(HMApp.getApp(), 8);

    ChapterNamePage(List<String> lines, String title, String footer, int topOffset) {
        this.lines = lines;
        this.title = title;
        this.footer = footer;
        this.topOffset = topOffset;
    }

    @Override
    protected BookViewEventNode renderContent(HMCanvas canvas, ColorOrBitmapBackground background, BookViewAttrs attrs, PageViewState state) {
        HMRenderer.drawBackground(canvas, background);
        // The first baseline sits lineSpacing below the orientation's title top, and each further
        // row moves down by lineHeight + lineSpacing.
        float titleTop;
        if (attrs.isHorizontal()) {
            titleTop = landscapeTitleTop + lineSpacing;
        } else {
            titleTop = portraitTitleTop + lineSpacing;
        }
        float lineTop = titleTop;
        // Despite its name this holds the full screen width; every text call below passes half of
        // it as x.
        int center = attrs.mScreenWidth;
        for (String chapterName : lines) {
            canvas.drawText(chapterName, center / 2, lineTop, ReadSettings.getTitlePaint());
            lineTop += lineHeight + lineSpacing;
        }

        float authorTop = lineTop;
        // After the loop lineTop is one step past the last row, so that step is taken back and the
        // orientation gap plus titleSpacing is added; with no rows the text lands at titleTop
        // minus one step plus that gap.
        if (title != null) {
            authorTop -= lineHeight + lineSpacing;
            if (attrs.isHorizontal()) {
                authorTop += landscapeTitleGap + titleSpacing;
            } else {
                authorTop += portraitTitleGap + titleSpacing;
            }
            canvas.drawText(title, center / 2, authorTop, ReadSettings.getBodyPaint());
        }
        drawFrame(canvas, attrs);
        drawFooter(canvas, attrs);
        return EventNodeFactory.create();
    }

    /**
     * Draws the footer on one row if it fits and on two rows otherwise, then the fixed notice
     * below it; nothing, not even the notice, is drawn when the footer is null, empty or blank.
     */
    private void drawFooter(Canvas canvas, BookViewAttrs attrs) {
        int width = attrs.mScreenWidth;
        int height = attrs.mScreenHeight;
        Paint paint = ReadSettings.getTipPaint();

        float footerTop;
        if (attrs.isHorizontal()) {
            footerTop = height - landscapeFooterTop;
        } else {
            footerTop = height - portraitFooterTop;
        }
        float copyrightTop = footerTop + copyrightOffset + footerGap;
        String localName = footer;
        if (StringUtils.isEmpty(localName)) {
            localName = "";
        }
        if (StringUtils.isNotBlank(localName)) {
            int len = localName.length();
            float[] widthArray = new float[len];
            paint.getTextWidths(localName, widthArray);
            float total = NumberUtils.plus(widthArray);
            // Usable width subtracts frameMargin four times, two per side.
            float frameWidth = width - frameMargin * 2 - frameMargin * 2;
            if (total <= frameWidth) {
                canvas.drawText(localName, width / 2, footerTop, paint);
            } else {
                // The upper row sits 1.4 text sizes above footerTop so that the lower row keeps
                // the footerTop position.
                float upperTop = footerTop - paint.getTextSize() * 1.4f;
                float curWidth = 0;
                int curIndex = 0;
                // curIndex ends as the index of the last character that still fits; with widths of
                // 10 and frameWidth 35, the sums 10, 20 and 30 fit, giving curIndex 2, and the
                // loop stops at index 3 with a sum of 40.
                for (int i = 0; i < widthArray.length; i++) {
                    curWidth += widthArray[i];
                    if (curWidth > frameWidth) {
                        break;
                    }
                    curIndex = i;
                }

                // The end index is exclusive, so the upper row holds the characters before
                // curIndex and the lower row starts at curIndex; in the example above that means
                // indices 0 to 1, then 2 onward.
                canvas.drawText(localName, 0, curIndex, width / 2, upperTop, paint);
                canvas.drawText(localName, curIndex, localName.length(), width / 2, footerTop, paint);
            }
            canvas.drawText("版权所有 · 侵权必究", width / 2, copyrightTop, paint);
        }
    }


    /**
     * Each straight edge stops frameCorner short of the frame corners, and the four quarter arcs
     * fill those gaps.
     */
    private void drawFrame(Canvas canvas, BookViewAttrs attrs) {
        int width = attrs.mScreenWidth;
        int height = attrs.mScreenHeight;
        Paint paint = ReadSettings.getStrokePaint();
        //top
        canvas.drawLine(frameMargin + frameCorner, frameMargin+ topOffset, width - frameMargin - frameCorner, frameMargin + topOffset, paint);
        canvas.drawLine(frameMargin, frameMargin + frameCorner + topOffset, frameMargin, height - frameMargin - frameCorner, paint);
        canvas.drawLine(frameMargin + frameCorner, height - frameMargin, width - frameMargin - frameCorner, height - frameMargin, paint);
        canvas.drawLine(width - frameMargin, frameMargin + frameCorner + topOffset, width - frameMargin, height - frameMargin - frameCorner, paint);

        // The box is a circle of radius frameCorner centered on the top-left frame corner; a sweep
        // from 0 to 90 degrees, measured clockwise from the positive x axis, draws its lower-right
        // quarter, which joins the ends of the top and left edges, so the corner curves inward.
        RectF rectF = new RectF(frameMargin - frameCorner, frameMargin - frameCorner + topOffset, frameMargin + frameCorner, frameMargin + frameCorner + topOffset);
        canvas.drawArc(rectF, 0, 90, false, paint);
        // Each offset moves the same circle to the next corner clockwise (top-right, bottom-right,
        // bottom-left), and the start angle rises by 90 so the drawn quarter always faces the
        // inside of the frame.
        rectF.offset(width - frameMargin * 2, 0);
        canvas.drawArc(rectF, 90, 90, false, paint);
        // The vertical offset subtracts topOffset because the box started topOffset lower; this
        // puts its center on the bottom edge at height minus frameMargin.
        rectF.offset(0, height - frameMargin * 2 - topOffset);
        canvas.drawArc(rectF, 180, 90, false, paint);
        rectF.offset(-width + frameMargin * 2, 0);
        canvas.drawArc(rectF, 270, 90, false, paint);
    }
}
