/*
 * Holds one laid-out page: a flat list of positioned items, each a single character of text or one
 * image, plus a line index of item ranges that addItems appends, one range per call. The line
 * getters derive each line's bounds from the items in its range, draw paints the items in list
 * order, and initLinkRects turns runs of hyperlinked items into tap rectangles for each line.
 * Static helpers search a chapter's page list by text position or element id, using the items'
 * global textPosition and their elements' id lists.
 */
package com.iflytek.epub.bean;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextPaint;

import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.reader.xhtml.model.HMHyperlink;
import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EPubPage {

    private static final String TAG = "EPubPage";

    /**
     * Skew applied to italic items; a negative x-skew slants glyphs to the right.
     */
    public static final float DEFAULT_TEXT_SKEW_X = -0.25f;
    public static final float DEFAULT_TEXT_SKEW_X_NONE = 0.f;

    public static final int MODE_NONE = 0;
    public static final int MODE_H = 1;
    public static final int MODE_V = 2;

    public Object mTag;
    public String mProgress;
    public int mProgressInt;

    public int mCoverMode = MODE_NONE;

    private final int width, height;

    /**
     * mLineIndex refers to positions in this list, so reordering or removing items would break the
     * line ranges.
     */
    private List<EPubPageItem> items = new ArrayList<EPubPageItem>();
    /**
     * One Range per line, start inclusive and end exclusive, into items.
     */
    private List<Range> mLineIndex = new ArrayList<Range>();

    public EPubCatalogItem mCatalogItem;
    public boolean isCover = false;

    public int pageIndex;
    public int pageCount;

    /**
     * Null until initLinkRects runs; each call rebuilds it from scratch.
     */
    private List<LinkRect> mLinkRects;

    public EPubPage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Appends one line: an empty list adds nothing, otherwise every item gets this page as owner
     * and the new range covers the appended slots, e.g. 5 existing items plus 3 new ones give
     * Range(5, 8).
     */
    public void addItems(List<EPubPageItem> items) {
        if (ListUtils.isEmpty(items)) return;
        for (EPubPageItem item : items) {
            item.page = this;
        }
        int start = this.items.size();
        this.items.addAll(items);
        mLineIndex.add(new Range(start, this.items.size()));
    }

    public Range getLineRange(int line) {
        return ListUtils.getItem(mLineIndex, line);
    }

    public int getLineCount() {
        return mLineIndex.size();
    }

    /**
     * Takes the first item's x, so it assumes a line's items were added left to right; a missing
     * or empty line gives -1, as in the other line getters.
     */
    public float getLineLeft(int line) {
        Range range = ListUtils.getItem(mLineIndex, line);
        if (null == range || range.isEmpty()) {
            return -1;
        }
        return items.get(range.start).position.x;
    }

    /**
     * Items in one line can differ in height (font sizes, images), so the top is the smallest
     * bottom minus height: bottoms of 100 with heights 20 and 50 give a top of 50.
     */
    public float getLineTop(int line) {
        Range range = ListUtils.getItem(mLineIndex, line);
        if (null == range || range.isEmpty()) {
            return -1;
        }
        float top = Float.MAX_VALUE;
        float curTop;
        EPubPageItem item;
        for (int i = range.start, size = range.end; i < size; ++i) {
            item = items.get(i);
            curTop = item.bottom - item.size.height;
            if (top > curTop) {
                top = curTop;
            }
        }
        return top;
    }

    public float getLineRight(int line) {
        Range range = ListUtils.getItem(mLineIndex, line);
        if (null == range || range.isEmpty()) {
            return -1;
        }
        EPubPageItem item = items.get(range.end - 1);
        return item.position.x + item.size.width;
    }

    /**
     * The bottom is the largest item bottom in the line.
     */
    public float getLineBottom(int line) {
        Range range = ListUtils.getItem(mLineIndex, line);
        if (null == range || range.isEmpty()) {
            return -1;
        }
        float bottom = Float.MIN_VALUE;
        EPubPageItem item;
        for (int i = range.start, size = range.end; i < size; ++i) {
            item = items.get(i);
            if (bottom < item.bottom) {
                bottom = item.bottom;
            }
        }
        return bottom;
    }

    public List<EPubPageItem> getItems() {
        return items;
    }

    public EPubPageItem getItem(int index) {
        return ListUtils.getItem(items, index);
    }

    public EPubPageItem getLastItem() {
        return ListUtils.getLastItem(items);
    }

    /**
     * Works on a copy of the paint so the caller's paint stays unchanged. Text style is reset only
     * when the element changes, since consecutive items of one element share its color, size and
     * decorations.
     */
    public void draw(Canvas canvas, TextPaint paint, int textColor, int linkColor,
                     HighlightInfo highlightInfo) {

        if (ListUtils.isEmpty(items)) {
            Logging.e(TAG, "draw: ListUtils.isEmpty(items)");
            return;
        }
        if (null == paint) {
            Logging.e(TAG, "draw: null == paint");
            return;
        }

        TextPaint textPaint = new TextPaint(paint);
        textPaint.setAntiAlias(true);

        HMParagraphElement curElement = null, prevElement = null;
        boolean isNewElement;
        for (EPubPageItem item : items) {
            curElement = item.element;
            isNewElement = curElement != prevElement;

            if (curElement instanceof HMImageElement) {
                // Images whose laid-out width matches the bitmap are drawn directly. Otherwise the
                // bitmap is drawn through a matrix that scales first and then translates, so the
                // scale does not apply to the translation. For example, a translate to (10,20)
                // with a scale of 0.5 draws at (10,20).
                if ((int) item.size.width == item.bitmap.getWidth()) {
                    canvas.drawBitmap(item.bitmap, item.position.x, item.position.y - item.size.height, null);
                } else {
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(item.position.x, item.position.y - item.size.height);
                    matrix.preScale(item.size.width / (float) item.bitmap.getWidth(), item.size.height / (float)item.bitmap.getHeight());
                    canvas.drawBitmap(item.bitmap, matrix, null);
                }
            } else if (curElement instanceof HMPlainTextElement) {
                if (isNewElement) {
                    if (null != curElement.getLink()) {
                        textPaint.setColor(linkColor);
                    } else {
                        textPaint.setColor(textColor);
                    }
                    textPaint.setTextSize(item.fontSize);
                    textPaint.setUnderlineText(item.isUnderline);
                    textPaint.setFakeBoldText(item.isBold);
                    if (item.isItalic) {
                        textPaint.setTextSkewX(DEFAULT_TEXT_SKEW_X);
                    } else {
                        textPaint.setTextSkewX(DEFAULT_TEXT_SKEW_X_NONE);
                    }
                    textPaint.setStrikeThruText(item.isStrikedThrough);
                }
                // Each text item draws the single character at its offset, with position.y as the
                // baseline.
                canvas.drawText(((HMPlainTextElement) curElement).getText(),
                        item.offset, item.offset + 1, item.position.x, item.position.y, textPaint);
            }
            prevElement = curElement;
        }
    }

    public boolean isEmpty() {
        return ListUtils.isEmpty(items);
    }

    public int size() {
        return ListUtils.size(items);
    }

    /**
     * Returns (page index, item index) of the first item whose element lists idTag among its ids,
     * or null for an empty page list, a blank tag or no match; further items of an element already
     * checked are skipped.
     */
    public static IntPair findFirstTagOffset(List<EPubPage> pageList, String idTag) {
        if (ListUtils.isEmpty(pageList) || StringUtils.isBlank(idTag)) {
            return null;
        }
        EPubPage page;
        EPubPageItem epPageItem;
        HMParagraphElement curElement = null, prevElement = null;

        for (int j = 0, size1 = pageList.size(); j < size1; ++j) {
            page = pageList.get(j);
            if (page.isEmpty()) continue;
            for (int i = 0, size = page.items.size(); i < size; ++i) {
                epPageItem = page.items.get(i);
                curElement = epPageItem.element;
                if (curElement == prevElement) continue;
                if (ListUtils.isEmpty(curElement.getIdList())) continue;
                if (curElement.getIdList().contains(idTag)) {
                    return new IntPair(j, i);
                }
                prevElement = curElement;
            }
        }
        return null;
    }

    /**
     * Same contract, but pages and items are scanned from the end, so for an element spanning
     * items 3 to 7 of page 2 it returns (2, 7), the element's last item on the last page that
     * holds it.
     */
    public static IntPair findLastTagOffset(List<EPubPage> pageList, String idTag) {
        if (ListUtils.isEmpty(pageList) || StringUtils.isBlank(idTag)) {
            return null;
        }
        EPubPage page;
        EPubPageItem epPageItem;
        HMParagraphElement curElement = null, prevElement = null;

        // !!注意：与 findFirstTagOffset() 有较大幅度的不同 此处是 从后往前寻找。
        for (int j = pageList.size() - 1; j >= 0; --j) {
            page = pageList.get(j);
            if (page.isEmpty()) continue;
            for (int i = page.items.size() - 1; i >= 0; --i) {
                epPageItem = page.items.get(i);
                curElement = epPageItem.element;
                if (curElement == prevElement) continue;
                if (ListUtils.isEmpty(curElement.getIdList())) continue;
                if (curElement.getIdList().contains(idTag)) {
                    return new IntPair(j, i);
                }
                prevElement = curElement;
            }
        }
        return null;
    }

    /**
     * Global text position of the first item, 0 for an empty page.
     */
    public int start() {
        return ListUtils.isNotEmpty(items) ? getItem(0).textPosition : 0;
    }

    /**
     * Exclusive end: the last item's text position plus one, 0 for an empty page.
     */
    public int end() {
        return ListUtils.isEmpty(items) ? 0 : getLastItem().textPosition + 1;
    }

    /**
     * @param tp textPosition
     */
    public int textPositionToLineIndex(int tp) {
        int page = 0;
        int totalLines = mLineIndex.size();
        EPubPageItem start, end;
        Range range;

        if (!items.isEmpty() && tp > items.get(page).textPosition) //find line for text position
        {
            for (page = 0; page < totalLines; page++) {
                range = mLineIndex.get(page);
                start = items.get(range.start);
                end = items.get(range.end - 1);

                if (tp >= start.textPosition && tp <= end.textPosition) {
                    break;
                }

                if (page == mLineIndex.size() - 1) //last line; return last line index
                {
                    page = mLineIndex.size() - 1;
                    break;
                }
            }
        }
        return page;
    }

    /**
     * Returns the first page whose [start, end) holds tp, skipping null and empty pages; a tp of 0
     * or less gives 0 without searching, and a tp no page holds gives the last index. With pages
     * spanning 0–99 and 100–199, tp 150 gives 1 and tp 500 gives 1.
     */
    public static int getPageIndex(List<EPubPage> epubPageList, int tp) {
        int pageIndex = 0;
        if (tp > 0) {
            pageIndex = -1;
            for (int i = 0, size = epubPageList.size(); i < size; i++) {
                EPubPage page = epubPageList.get(i);
                if (page == null || page.isEmpty()) {
                    continue;
                }
                int start = page.start();
                int end = page.end();
                if (tp >= start && tp < end) {
                    pageIndex = i;
                    break;
                }
            }
            if (pageIndex < 0) {
                pageIndex = epubPageList.size() - 1;
            }
        }
        return pageIndex;
    }

    /**
     * Returns the first page holding an element whose id list contains tag; a blank tag or no
     * match also gives 0, so a miss can't be told apart from the first page.
     */
    public static int getPageIndex(List<EPubPage> epubPageList, String tag) {
        if (StringUtils.isBlank(tag)) return 0;
        int size = epubPageList.size();
        for (int i = 0; i < size; i++) {
            EPubPage page = epubPageList.get(i);
            HMParagraphElement prevElem = null;
            for (EPubPageItem item : page.items) {
                if (item.element == prevElem) {
                    continue;
                }
                List<String> idList = item.element.getIdList();
                if (null != idList && idList.contains(tag)) {
                    return i;
                }
                prevElem = item.element;
            }
        }
        return 0;
    }

    /**
     * Rectangles are built line by line, so none spans two lines. Runs of items with the same
     * element, and then with the same link object, are collapsed while prevItem stays on the run's
     * first item. When a linked run closes or the line ends, the rectangle spans from that first
     * item's top-left to the right edge and baseline of the item where it closed; a link starting
     * on a line's last item gets a rectangle of that item alone.
     */
    public void initLinkRects() {
        if (ListUtils.isEmpty(mLineIndex)) return;
        if (ListUtils.isEmpty(items)) return;

        mLinkRects = new ArrayList<>();

        int start, end;
        HMParagraphElement curElem, prevElem;
        HMHyperlink curLink = null, prevLink = null;
        EPubPageItem curItem = null, prevItem = null;
        LinkRect linkRect;
        for (Range range : mLineIndex) {
            start = range.start;
            end = range.end;
            prevElem = null;
            prevLink = null;
            for (int i = start; i < end; ++i) {
                curItem = items.get(i);

                curElem = curItem.element;
                if (curElem == prevElem && i != end - 1) {
                    continue;
                }

                curLink = curElem.getLink();
                if (null != curLink && curLink == prevLink && i != end - 1) {
                    prevElem = curElem;
                    continue;
                }

                if (null != prevLink) {
                    linkRect = new LinkRect(prevLink.getHMLink());
                    linkRect.set(prevItem.position.x, prevItem.position.y - prevItem.size.height,
                            curItem.position.x + curItem.size.width, curItem.position.y);
                    mLinkRects.add(linkRect);
                } else {
                    if (null != curLink && i == end - 1) {
                        linkRect = new LinkRect(curLink.getHMLink());
                        linkRect.set(curItem.position.x, curItem.position.y - curItem.size.height,
                                curItem.position.x + curItem.size.width,  curItem.bottom);
                        mLinkRects.add(linkRect);
                    }
                }

                if (i < end - 1) {
                    prevLink = curElem.getLink();
                    prevElem = curElem;
                    prevItem = curItem;
                } else {
                    prevItem = null;
                    prevLink = null;
                    prevElem = null;
                }
            }
        }
    }

    public List<LinkRect> getLinkRectList() {
        return mLinkRects;
    }

    /**
     * Returns a one-page list holding a blank page, so callers that read page 0 still get a page.
     */
    public static final List<EPubPage> emptyContent(int width, int height) {
        List<EPubPage> pageList = new ArrayList<>();
        pageList.add(new EPubPage(width, height));
        return pageList;
    }

    /**
     * Describes a highlight: chapter, text range, and foreground and background colors.
     */
    public static class HighlightInfo {

        public int chapterIndex;
        public Range range;
        public int textColor;
        public int backColor;

        public HighlightInfo() {
        }

    }

}
