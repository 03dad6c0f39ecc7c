/*
 * Draws one laid-out EPUB page onto an Android canvas and collects tap targets for its images.
 * renderPage walks the page items in order. Images are scaled into their boxes, optionally dimmed,
 * and on non-cover pages registered as ImageLinkEventNode. Text is drawn one character per item,
 * with the paint style changed only when the paragraph element changes. Highlight ranges are then
 * painted line by line as filled rectangles over the drawn content.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.bean.EPubPageItem;
import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.bookview.BookViewAttrs;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.CompositeBookViewEvent;
import com.alnedex.hmreader.app.biz.converter.bookview.PageViewState;
import com.alnedex.hmreader.app.biz.converter.bookview.event.ImageLinkEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.event.LinkRectEventNode;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextContentPage;

import java.util.List;

public class EPubPageDrawer {

    /**
     * Half-transparent black fill (alpha 128 of 255) shared by every call; the static block and
     * the lazy getter build the same paint.
     */
    private static Paint highlightPaint = null;

    static {
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.argb(128, 0, 0, 0));
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);
    }

    private static final Paint getHighlightPaint() {
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setColor(Color.argb(128, 0, 0, 0));
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setAntiAlias(true);
        }

        return highlightPaint;
    }

    private static void drawHighlightRect(Canvas canvas, float x, float y, float width, float height) {
        Paint p = getHighlightPaint();
        RectF rect = new RectF(x, y, x + width, y + height);
        canvas.drawRect(rect, p);
    }

    private static void drawHighlightRect(Canvas canvas, RectF rect) {
        Paint p = getHighlightPaint();
        canvas.drawRect(rect, p);
    }

    public static final BookViewEventNode renderPage(EPubPage page, Canvas canvas, TextPaint textPaint, int pageTextColor,
                                                     int pageLinkColor, boolean highlight, BookViewAttrs attrs,
                                                     PageViewState viewState, List<EPubPage.HighlightInfo> highlightInfos) {
        // A null or empty page yields null rather than an empty composite.
        if (page == null || page.isEmpty()) {
            return null;
        }

        Logging.d("EPubPageRender", "当前页：" + page.pageIndex);

        CompositeBookViewEvent moment = new CompositeBookViewEvent();
        List<EPubPageItem> items = page.getItems();
        textPaint.setAntiAlias(true);

        HMParagraphElement currElement = null;
        HMParagraphElement lastElement = null;

        for (int i = 0; i < items.size(); ++i) {
            EPubPageItem item = items.get(i);

            currElement = item.element;
            // Elements are compared by reference, so the text style is set only on the first item
            // of each element and carried over to the following items of that element.
            boolean paragrpahChanged = currElement != lastElement;

            // 图片
            if (currElement instanceof HMImageElement && item.bitmap != null && !item.bitmap.isRecycled()) {
                float left = item.position.x;
                // The item position is the image's bottom-left, so the top is y minus the height.
                float top = item.position.y - item.size.height;
                int width = (int) item.size.width;
                int height = (int) item.size.height;
                int bWidth = item.bitmap.getWidth();
                int bHeight = item.bitmap.getHeight();
                RectF dst = new RectF();
                dst.left = left;
                dst.right = left + item.size.width;
                dst.top = top;
                dst.bottom = top + item.size.height;

                // On a cover page with flip mode 4, the destination box is shrunk by the vertical
                // top and bottom paddings.
                if (page.isCover && attrs.mFlipModeId == 4) {
                    dst.top = dst.top + attrs.mVTP;
                    dst.bottom = dst.bottom - attrs.mVBP;
                }
                Logging.d("reader_dev",
                        "left =" + dst.left + "right=" + dst.right + "top" + dst.top
                                + "bottom = " + dst.bottom);
                // When the item box equals the bitmap's pixel size, the bitmap is drawn unscaled
                // at left and top, so the cover padding change above affects only the scaled
                // branch.
                if (width == bWidth && height == bHeight && !item.bitmap.isRecycled()) {
                    canvas.drawBitmap(item.bitmap, left, top, null);

                    if (highlight) {
                        drawHighlightRect(canvas, left, top, bWidth, bHeight);
                    }
                } else {
                    Rect src = new Rect(0, 0, bWidth, bHeight);
                    canvas.drawBitmap(item.bitmap, src, dst, null);

                    if (highlight) {
                        drawHighlightRect(canvas, dst);
                    }
                }

                // Cover images are drawn but get no tap event.
                if (!page.isCover) {
                    ImageLinkEventNode imageLink = new ImageLinkEventNode(viewState.renderer, dst, viewState.pageListener);
                    imageLink.setImage(item.bitmap, item.imageFilePath);
                    moment.addEvent(imageLink);
                }
            }

            // 文本
            else if (currElement instanceof HMPlainTextElement) {

                if (paragrpahChanged) {
                    // Link text always gets the link color and an underline; other text takes the
                    // page color and the item's own underline flag.
                    if (currElement.getLink() != null) {
                        textPaint.setColor(pageLinkColor);
                        textPaint.setUnderlineText(true);
                    } else {
                        textPaint.setColor(pageTextColor);
                        textPaint.setUnderlineText(item.isUnderline);
                    }
                    textPaint.setTextSize(item.fontSize);

                    textPaint.setFakeBoldText(item.isBold);

                    if (item.isItalic) {
                        // Italic is simulated by skewing glyphs with a factor of -0.25.
                        textPaint.setTextSkewX(-0.25f);
                    } else {
                        textPaint.setTextSkewX(0);
                    }
                    textPaint.setStrikeThruText(item.isStrikedThrough);
                }

                HMPlainTextElement e = (HMPlainTextElement) currElement;
                // Draws the single character at item.offset, using item.position.y as its
                // baseline.
                canvas.drawText(e.getText(), item.offset, item.offset + 1, item.position.x, item.position.y, textPaint);
            }

            // Updated for image items too, so text following an image always resets its style.
            lastElement = currElement;
        }

        if (ListUtils.isNotEmpty(highlightInfos)) {
            for (EPubPage.HighlightInfo info : highlightInfos) {
                // Range end is exclusive: for a range of 10 to 14, lines are found for positions
                // 10 and 13.
                int startLine = page.textPositionToLineIndex(info.range.start);
                int endLine = page.textPositionToLineIndex(info.range.end - 1);
                Logging.d("EPubPageRender", "高亮文本范围：" + startLine + " - " + endLine);
                for (int i = startLine; i <= endLine; ++i) {
                    Range linetextRange = page.getLineRange(i);

                    EPubPageItem startItem = page.getItem(linetextRange.start);
                    EPubPageItem endItem = page.getItem(linetextRange.end - 1);

                    // On the line where the highlight begins, the start moves to the highlight's
                    // first character; subtracting page.start() turns the text position into an
                    // item index, for example 120 - 100 gives item 20.
                    if (startItem.textPosition <= info.range.start) {
                        startItem = page.getItem(info.range.start - page.start());
                    }

                    // Likewise, on the line where the highlight ends, the end item becomes the
                    // range's last character.
                    if (endItem.textPosition > info.range.end - 1) {
                        endItem = page.getItem(info.range.end - page.start() - 1);
                    }

                    float left = startItem.position.x;
                    // The rectangle spans from the start item's left edge to the end item's right
                    // edge, between that line's top and bottom.
                    float right = endItem.position.x + endItem.size.width;
                    float top = page.getLineTop(i);
                    float bottom = page.getLineBottom(i);

                    if (left > right) {
                        Logging.d("EPubPageRender", "BUG1");
                    }

                    if (top > bottom) {
                        Logging.d("EPubPageRender", "BUG2");
                    }

                    // The paint is shared with TextContentPage, and its color stays set to this
                    // highlight's color after the call.
                    Paint highlightPaint = TextContentPage.getSharedPaint();
                    highlightPaint.setColor(info.backColor);
                    canvas.drawRect(left, top, right, bottom, highlightPaint);
                }
            }
        }

        if (ListUtils.isNotEmpty(null)) {
            moment.addEvent(new LinkRectEventNode(null, viewState.renderer, viewState.pageListener));
        }

        // The composite is returned even when no image event was added.
        return moment;
    }
}
