/*
 * Lays out the paragraphs of one EPUB spine item onto pages of a fixed pixel size. breakPage walks
 * each paragraph's elements and hands each one to a handler for blank lines, text, superscript or
 * subscript text, images or horizontal space. The handlers share one Params cursor (pen x, the
 * current line's top and bottom, the character offset, per-character widths and paragraph margins)
 * and one pending-line list. That list is aligned and flushed onto the current page whenever a
 * line wraps or a paragraph ends. A new page is opened only at flush time, when the pending line's
 * bottom is past the page bottom; the pending items are then shifted up to the new page's top.
 * After layout, empty pages are dropped and items and pages are numbered. A lone first-chapter
 * cover image is then stretched, and the lines of every page but the last are spread down to the
 * page bottom.
 */
package com.iflytek.epub.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.bean.EPubPageItem;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.epub.reader.xhtml.model.HMEmptyLineElement;
import com.iflytek.epub.reader.xhtml.model.HMHorizontalSpaceElement;
import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;
import com.iflytek.epub.reader.xhtml.model.HMStreamImageDecoder;
import com.iflytek.epub.stream.IEPubItemReader;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.bean.Size;
import com.iflytek.lab.bean.SizeF;
import com.iflytek.lab.bean.UnitSize;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PaintUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StreamEPubPageCutter {
    private static final String TAG = "EPubPageCutter";
    /***字体最大放大的比例**/
    public static final float MAX_FLOAT_SIZE_PERCENT = 1.5F;
    /***字体可接受比较小的比例**/
    public static final float MIN_FONT_SIZE_PERCENT = 0.95F;
    /**
     * Full page size in pixels; used for margins, the image area, new EPubPage instances and the
     * full-page cover.
     */
    public int width;
    public int height;
    private float lr; // 左右边距
    private float tb; // 上下边距
    /**
     * Added only to the top margin, so the top edge of the layout sits below the notch while the
     * bottom keeps the plain margin.
     */
    private int notchHeight;
    /**
     * Used to turn element and paragraph font sizes, margins and spacing into pixels.
     */
    private DisplayMetrics metrics;
    /**
     * Reference size for relative font sizes; normal text is also clamped to a range around it in
     * handlePlainText.
     */
    private float baseFontSize;
    /**
     * One paint for every text element; setPaintAttr overwrites its size and style before each
     * element is measured.
     */
    private TextPaint mTextPaint;
    private HMStreamImageDecoder imageDecoder;
    private IEPubItemReader mReader;

    /**
     * Copies the primitive page values out of the holders, so later changes to a PageParams do not
     * reach this cutter; the paint and metrics are kept as shared references.
     */
    public StreamEPubPageCutter(IEPubItemReader reader, PaintInfo paintInfo, PageParams pageParams, HMStreamImageDecoder imageDecoder) {
        mReader = reader;
        mTextPaint = paintInfo.mTextPaint;
        width = pageParams.width;
        height = pageParams.height;
        notchHeight = pageParams.notchHeight;
        lr = pageParams.lr;
        tb = pageParams.tb;
        baseFontSize = paintInfo.mBaseFontSize;
        this.imageDecoder = imageDecoder;
        metrics = paintInfo.mMetrics;
    }

    /**
     * Vertical bounds for laying out: for example, height 1920, tb 40 and notch 80 give pageTop
     * 120 and pageBottom 1880.
     */
    private Params createParams(int spineIndex, List<EPubPage> pages) {
        Params params = new Params(this, pages);
        params.pageTop = tb + notchHeight;
        params.pageBottom = height - tb;
        params.mSpineIndex = spineIndex;
        return params;
    }

    // 处理空行
    private EPubPage handleEmptyLine(HMParagraph paragraph, HMEmptyLineElement element, int curElement, Params params, EPubPage page,
            List<EPubPageItem> thisLineItems) {
        // Flushes a pending line before the empty line, so the empty line starts below it.
        if (ListUtils.isNotEmpty(thisLineItems)) {
            // A page break is decided only here, at flush time; deltaY = pageTop - top is
            // negative, so the pending items move up onto the fresh page.
            if (params.bottom > params.pageBottom) { // 本行放不下，处理之前的分页
                page = params.createNewPage();

                float deltaY = params.pageTop - params.top;
                for (EPubPageItem p : thisLineItems) {
                    p.offsetY(deltaY);
                }
                params.bottom += deltaY;
            }
            // The end-line flag is true when no later element of the paragraph has content, so a
            // left-aligned closing line is not stretched.
            handleAlignment(paragraph, params, thisLineItems, !hasMoreContent(paragraph, curElement)); // 处理对齐
            page.addItems(thisLineItems); // 添加到页
            params.resetX();

            thisLineItems.clear();// 清空
            params.top = params.bottom;
        }
        // The blank line is one font size tall: top and bottom both advance by it and the pen
        // returns to the left margin. The band itself is not checked against pageBottom; a later
        // flush compares bottom with pageBottom.
        float fontSize = element.getFontSize(baseFontSize, metrics);
        params.bottom = params.top + fontSize;
        params.resetX();
        params.top = params.bottom;
        return page;
    }

    // 计算图片是实际显示的大小
    private Size parseImageSize(Size orignalSize, SizeF region, Size imageSize) {
        // Fits the image into region while keeping the aspect ratio, and respects whatever width
        // or height was set. With nothing set, an image of 2000x1000 in a 1000x1600 region exceeds
        // the width and becomes 1000x500. With only width 500 set on a 1000x800 image, the height
        // follows as 400. With both set, the image's own ratio is ignored and the set pair is
        // scaled down as one unit. Values are truncated to int.
        Size result = new Size();
        try {
            int w = imageSize.width;
            int h = imageSize.height;

            // Neither value set: scale down only when the natural size exceeds the region, first
            // by width, then by height if still too tall.
            if (orignalSize == null || (orignalSize.width <= 0 && orignalSize.height <= 0)) { // 两个值都没设置
                if (w > region.width) {
                    float newH = (1F * region.width / w) * h;
                    if (newH > region.height) {
                        float newW = (1F * region.height / h) * w;
                        result.set((int) newW, (int) region.height);
                    } else {
                        result.set((int) region.width, (int) newH);
                    }
                } else {
                    if (h > region.height) {
                        float newW = (1F * region.height / h) * w;
                        result.set((int) newW, (int) region.height);
                    } else {
                        result.set(w, h);
                    }
                }
            } else if (orignalSize.width <= 0) { // 只定义了高
                if (orignalSize.height <= region.height) {
                    float newW = (1F * orignalSize.height / h) * w;
                    if (newW > region.width) {// 超过宽度了，就按最大宽度缩放
                        float newH = (1F * region.width / w) * h;
                        result.set((int) region.width, (int) newH);
                    } else {
                        result.set((int) newW, orignalSize.height);
                    }
                } else {// 超过高度了，就按最大高度缩放
                    float newW = (1F * region.height / h) * w;
                    if (newW > region.width) { // 缩放后超过宽度了，按最大宽度缩放
                        float newH = (1F * region.width / w) * h;
                        result.set((int) region.width, (int) newH);
                    } else {
                        result.set((int) newW, (int) region.height);
                    }
                }
            } else if (orignalSize.height <= 0) { // 只定义了宽
                if (orignalSize.width <= region.width) {
                    float newH = (1F * orignalSize.width / w) * h;
                    if (newH > region.height) {// 超过高度了，就按最大高度缩放
                        float newW = (1F * region.height / h) * w;
                        result.set((int) newW, (int) region.height);
                    } else {
                        result.set(orignalSize.width, (int) newH);
                    }
                } else { // 超过宽度了，按最大宽度缩放
                    float newH = (1F * region.width / w) * h;
                    if (newH > region.height) {// 按最大宽度缩小了，再超高度，就按最高度缩放
                        float newW = (1F * region.height / h) * w;
                        result.set((int) newW, (int) region.height);

                    } else {
                        result.set((int) region.width, (int) newH);
                    }
                }
            } else {// 宽高都被设置
                // Both set: the ratio used is the set width to the set height, so the picture may
                // be stretched relative to the bitmap.
                if (orignalSize.width > region.width) {// 超过显示区宽度了，按最大宽度缩放
                    float newH = (1F * region.width / orignalSize.width) * orignalSize.height;
                    if (newH > region.height) {// 缩放后再超最大高度，按最大高度来缩
                        float newW = (1F * region.height / orignalSize.height) * orignalSize.width;
                        result.set((int) newW, (int) region.height);
                    } else {
                        result.set((int) region.width, (int) newH);
                    }

                } else {// 没超过最大宽度
                    if (orignalSize.height > region.height) { // 再超过高度了，按最大高度缩放
                        float newW = (1F * region.height / orignalSize.height) * orignalSize.width;
                        result.set((int) newW, (int) region.height);
                    } else { // 也没超过最大高度，就按设置的值来
                        result.set(orignalSize.width, orignalSize.height);
                    }
                }
            }
        } finally {
            // Runs even if a branch throws; it logs when the display size is smaller than the
            // bitmap in either dimension, meaning a smaller decode would have done.
            if (result.width < imageSize.width || result.height < imageSize.height) {
                Logging.d(TAG, "图片可以加载的更小：result: [" + result.width + ", " + result.height + "], bitmap: ["
                        + imageSize.width + ", " + imageSize.height + "]");
            }
        }
        return result;
    }

    /**
     * Returns 1 when the image already fits the request; otherwise it divides the smaller source
     * dimension by the matching requested one and rounds. For example, 4000x3000 against 1000x750
     * uses height, round(3000/750) = 4. A result that rounds to 0, as with 1200x400 against
     * 1000x1000 (round(0.4)), is clamped to 1 by decodeImage.
     */
    public static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (outHeight > reqHeight || outWidth > reqWidth) {
            if (outWidth > outHeight) {
                inSampleSize = Math.round((float) outHeight / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) outWidth / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    private Bitmap decodeImage(int spineIndex, IEPubItemReader reader, String path, Size reqSize, Size outSize) {
        // outSize is the image's stored size and reqSize the display size from parseImageSize, so
        // the bitmap comes out near the display size. Drawing still uses the display size, not the
        // bitmap's.
        int inSampleSize = calculateInSampleSize(outSize.width, outSize.height, reqSize.width, reqSize.height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }
        if (inSampleSize > 1) {
            // Sampling shrinks both axes, so the memory saving is the square of the sample size.
            Logging.d("EPubPageCutter", "加载图片：内存节省了[" + (inSampleSize * inSampleSize) + "]倍");
        }
        options.inSampleSize = inSampleSize;
        return imageDecoder.decodeImage(spineIndex, reader, path, options);
    }

    // 加载并处理图片
    private EPubPage handleImage(HMParagraph paragraph, HMImageElement element, int curElement, Params params, EPubPage page,
            List<EPubPageItem> thisLineItems) {
        String path = element.getImagePath(); // 图片路径
        // A blank path leaves the line, the page and isFirstLine untouched.
        if (!StringUtils.isBlank(path)) {
            Bitmap bitmap = null;
            params.isFirstLine = false; // 图片后面的文字不再首行缩进
            // The available area is the page less its side margins and, for height, the top and
            // bottom margins and the notch. Paragraph margins only narrow percentage widths.
            final float maxWidth = (width - 2 * lr);
            final float maxHeight = (height - 2 * tb - notchHeight);// 最大高度，除掉被刘海挡住的
            UnitSize size = element.getImageSize(); // 图片自己设置的宽高
            Size settingSize = new Size(0, 0);
            // Values of zero or less are copied so parseImageSize sees them as unset; pixel units
            // are copied as they are. Any other unit is a percentage: for example, 50 with
            // maxWidth 1000 and no paragraph margins gives width 500.
            if (size != null) {// 将百分比转成实际像素值
                if (size.width <= 0) {
                    settingSize.width = size.width;
                } else {
                    if (size.widthUnit == UnitSize.SIZE_UNIT_PIXEL) {
                        settingSize.width = size.width;
                    } else {
                        settingSize.width = (int) ((1F * size.width * (maxWidth - paragraph
                                .getLeftMP(baseFontSize, metrics) - paragraph.getRightMP(baseFontSize, metrics))) / 100);
                    }
                }

                if (size.height <= 0) {
                    settingSize.height = size.height;
                } else {
                    if (size.heightUnit == UnitSize.SIZE_UNIT_PIXEL) {
                        settingSize.height = size.height;
                    } else {
                        settingSize.height = (int) (1F * size.height * maxHeight / 100);
                    }
                }
            }
            SizeF region = new SizeF(maxWidth, maxHeight);
            // When the decoder supports compression, only the size is read first, the display size
            // is computed, and then a sampled bitmap is decoded. If the size is unknown or has a
            // zero side, the image is dropped and the page returned unchanged. Otherwise the image
            // is decoded in full and sized from the bitmap.
            if (imageDecoder.isSupportCompressImage()) {
                Size orignalSize = imageDecoder.decodeImageSize(params.mSpineIndex, mReader, path);
                if (orignalSize != null && orignalSize.width != 0 && orignalSize.height != 0) {
                    settingSize = parseImageSize(settingSize, region, orignalSize);
                    bitmap = decodeImage(params.mSpineIndex, mReader, path, settingSize, orignalSize);
                } else {
                    return page;
                }
            } else {
                bitmap = imageDecoder.decodeImage(params.mSpineIndex, mReader, path, null);
                if (bitmap != null) {
                    settingSize = parseImageSize(settingSize, region, new Size(bitmap.getWidth(), bitmap.getHeight()));
                }
            }
            if (bitmap != null) {// 不为空才处理，要不可能会影响文字的排版
                int w = settingSize.width;
                int h = settingSize.height;
                // The image does not fit beside the pending items, so that line is closed, moving
                // to a new page first if its bottom is already past pageBottom. The image then
                // starts a new line whose height is its own, with its y at that line's bottom.
                if (params.x + w > params.pageRight) {// 超右边界，换行
                    if (params.bottom > params.pageBottom) {
                        page = params.createNewPage();
                        float deltaY = params.pageTop - params.top;
                        for (EPubPageItem p : thisLineItems) {
                            p.offsetY(deltaY);
                        }
                        params.top = params.bottom + deltaY;
                    } else {
                        params.top = params.bottom;
                    }
                    params.bottom = params.top + h;

                    handleAlignment(paragraph, params, thisLineItems, hasMoreContent(paragraph, curElement));
                    page.addItems(thisLineItems); // 添加到页
                    thisLineItems.clear();
                    // Reset only after alignment, since justify measures the used width from
                    // params.x.
                    params.resetX();
                    thisLineItems.add(EPubPageItem.image(element, w, h, bitmap, path, params.x, params.bottom));
                    params.x += w;
                } else { // 没超过右边界
                    // The image fits on the line: if it reaches lower than the current bottom, the
                    // bottom moves down and the pending items shift with it. For example, top 100,
                    // bottom 148 and height 200 give a new bottom of 300 and a shift of 152.
                    float y = params.top + h;
                    if (y > params.bottom) { // 图片比当前行高，需要调整bottom
                        float deltaY = y - params.bottom;
                        for (EPubPageItem p : thisLineItems) {
                            p.offsetY(deltaY);
                        }
                        params.bottom = y;
                    }
                    thisLineItems.add(EPubPageItem.image(element, w, h, bitmap, path, params.x, params.bottom));
                    params.x += w;
                }
            }
        }
        return page;
    }

    private EPubPage handleHSpace(HMHorizontalSpaceElement hSpace, Params params, EPubPage page,
            List<EPubPageItem> thisLineItems) {
        float textSize = hSpace.getFontSize(baseFontSize, metrics);
        params.x += textSize * hSpace.getLength();
        return page;
    }

    // 设置字体属性
    private void setPaintAttr(TextPaint paint, float fontSize, boolean hasLink, HMPlainTextElement plainText) {
        // The paint is shared, so every attribute is set on both branches, which keeps one
        // element's underline, bold, skew or strike from carrying into the next.
        paint.setTextSize(fontSize);
        if (hasLink) { // 链接加下划线
            paint.setUnderlineText(true);
        } else {
            paint.setUnderlineText(plainText.isUnderline());
        }

        paint.setFakeBoldText(plainText.isBold());
        if (plainText.isItalic()) {
            // A negative skew leans the glyphs right to stand in for an italic face.
            paint.setTextSkewX(-0.25f);
        } else {
            paint.setTextSkewX(0);
        }
        paint.setStrikeThruText(plainText.isStrikedThrough());
    }

    /**
     * Returns the last element before thisItem that is not superscript or subscript text, matched
     * by identity. It is null when thisItem comes first; if thisItem is absent, it is the last
     * qualifying element of the paragraph. Script offsets are scaled by this element's font size.
     */
    private HMParagraphElement findPrevItem(HMParagraph paragraph, HMPlainTextElement thisItem) {
        List<HMParagraphElement> list = paragraph.elements;
        HMParagraphElement prevItem = null;
        for (HMParagraphElement pe : list) {
            if (pe == thisItem) {
                break;
            }
            if (pe instanceof HMPlainTextElement) {
                if (!((HMPlainTextElement) pe).isSupOrSub()) { // 不是上下标，才会更新prevItem元素
                    prevItem = pe;
                }
            } else {
                prevItem = pe;
            }
        }
        return prevItem;
    }

    // 处理普通的文本
    private EPubPage handleNormalPlainText(HMParagraph paragraph, HMPlainTextElement plainText, int curElement, Params params,
            TextPaint paint, EPubPage page, List<EPubPageItem> thisLineItems, boolean isFirstLineToNewPage, float fontSize) {
        String text = plainText.getText();
        // Indentation applies only to the first text element of a paragraph, and at offset 0,
        // which breakPage resets before each element; a negative indent counts as none.
        if (isFirstLineToNewPage && params.offset == 0) {
            float indent = paragraph.getFirstLineIndent(fontSize, metrics);
            if (indent < 0) {
                indent = 0;
            }
            params.x += indent;
        }

        // Lines are 1.6 times the font size tall, e.g. 64 px for size 40. A taller element lowers
        // the bottom and shifts the pending items down so every glyph shares the new bottom.
        float y = params.top + 1.6F * fontSize;
        if (y > params.bottom) {// 改变bottom
            float deltaY = y - params.bottom;
            params.bottom = y;
            if (ListUtils.isNotEmpty(thisLineItems)) {
                for (EPubPageItem i : thisLineItems) {
                    i.offsetY(deltaY);
                }
            }
        }
        int len = text.length();

        setPaintAttr(paint, fontSize, plainText.getLink() != null, plainText); // 设置paint
        // Fills params.textWidth with one width per character, indexed by params.offset below.
        params.measureText(text, paint); // 计算每一个文字的宽度

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The item height is the distance from the font's top to its descent, plus 2 px.
        float ascent = fontMetrics.descent - fontMetrics.top;
        float delt = 2F;
        float textH = ascent + delt;

        // Places one item per character and may wrap at any character, not only at spaces.
        // isEndLine is true only for the last character, and only when no later element in the
        // paragraph has content.
        while (params.offset < len) {
            float w = params.textWidth[params.offset];
            boolean isEndLine = params.offset < len - 1 ? false : !hasMoreContent(paragraph, curElement);
            // The character would pass the right edge: the pending line is aligned and flushed,
            // onto a new page if its bottom is past pageBottom. The next line then starts at the
            // old bottom with a height of 1.6 times the font size.
            if (params.x + w > params.pageRight) { // 超右边界，换行
                if (params.bottom > params.pageBottom) { // 本行放不下，处理之前的分页
                    page = params.createNewPage();

                    float deltaY = params.pageTop - params.top;
                    for (EPubPageItem p : thisLineItems) {
                        p.offsetY(deltaY);
                    }

                    // 本行处理分页
                    handleAlignment(paragraph, params, thisLineItems, isEndLine); // 处理对齐
                    page.addItems(thisLineItems); // 添加到页
                    thisLineItems.clear();

                    params.bottom += deltaY;
                    params.top = params.bottom;
                    params.bottom = params.top + 1.6F * fontSize;
                } else {
                    // 本行处理分页
                    handleAlignment(paragraph, params, thisLineItems, isEndLine); // 处理对齐
                    page.addItems(thisLineItems); // 添加到页
                    thisLineItems.clear();

                    params.top = params.bottom;
                    params.bottom = params.top + 1.6F * fontSize;
                }

                params.resetX();
                // The baseline sits 0.3 font sizes above the line bottom: with size 40 and bottom
                // 164, y is 152.
                thisLineItems.add(EPubPageItem.text(plainText, params.offset, fontSize, params.x,
                        params.bottom - fontSize * 0.3f, params.bottom, w, textH));
                params.x += w;
            } else {
                thisLineItems.add(EPubPageItem.text(plainText, params.offset, fontSize, params.x,
                        params.bottom - fontSize * 0.3f, params.bottom, w, textH));
                params.x += w;
            }

            params.offset++;
        }
        return page;
    }

    private void justify(Params params, List<EPubPageItem> thisLineItems) {
        // Spreads the unused width evenly over the gaps: item k moves k*space to the right, so the
        // last item ends at pageRight. For example, width 1000 with 940 used and 11 items gives
        // space 6, and the last item moves 60. It reads params.x, so it must run before resetX; a
        // single item or a full line is left alone.
        int size = thisLineItems.size();
        if (size > 1) {
            float r = params.getWidth();
            float x = params.x - params.pageLeft;
            float space = (r - x) / (size - 1);
            if (space <= 0) {// 等于0其实也不需要处理
                return;
            }
            for (int k = 0; k < size; k++) { // 平分空白间隔
                EPubPageItem item = thisLineItems.get(k);
                item.offsetX(k * space);
            }
        }
    }

    // 处理对齐方式
    private void handleAlignment(HMParagraph paragraph, Params params, List<EPubPageItem> thisLineItems, boolean isEndLine) {
        // Left alignment justifies every line except a paragraph's end line, and justify alignment
        // justifies every line. Both return early.
        if (!ListUtils.isEmpty(thisLineItems)) {
            float r = params.getWidth();

            if (paragraph.getTextAlign() == HMParagraph.ALIGN_LEFT || paragraph.getTextAlign() == HMParagraph.ALIGN_JUSTIFY) {
                if (paragraph.getTextAlign() == HMParagraph.ALIGN_LEFT && !isEndLine) {
                    justify(params, thisLineItems);
                } else if (paragraph.getTextAlign() == HMParagraph.ALIGN_JUSTIFY) {
                    justify(params, thisLineItems);
                }
                return;
            }

            // The line width runs from pageLeft to the last item's right edge. With r 1000 and w
            // 600, centring moves every item by 200 and right alignment by 400.
            EPubPageItem lastItem = ListUtils.getLastItem(thisLineItems);
            float x = lastItem.position.x;
            float w = (x + lastItem.size.width) - params.pageLeft;
            if (paragraph.getTextAlign() == HMParagraph.ALIGN_CENTER) {
                float d = (r - w) / 2F; // 平分空白间隔
                for (EPubPageItem item : thisLineItems) {
                    item.offsetX(d);
                }
            } else if (paragraph.getTextAlign() == HMParagraph.ALIGN_RIGHT) {
                float dt = r - w;
                for (EPubPageItem item : thisLineItems) {
                    item.offsetX(dt);
                }
            } else if (paragraph.getTextAlign() == HMParagraph.ALIGN_JUSTIFY) {
                int size = thisLineItems.size();
                if (size > 1) {
                    float space = (r - w) / size;
                    if (space <= 0) {// 等于0其实也不需要处理
                        return;
                    }
                    float dt = 0;
                    for (int i = 0; i < size; i++) { // 平分空白间隔
                        EPubPageItem item = thisLineItems.get(i);
                        float percent = 0;
                        if (i <= (size + 1) / 2) {
                            percent = i * 1F / size;
                        } else {
                            percent = (i + 1F) / size;
                        }
                        float left = i * space + dt;
                        float right = item.size.width + left + space;
                        float myWidth = right - left - item.size.width;
                        float x2 = percent * myWidth + left;
                        item.setX(params.pageLeft + left);// 设置item的x坐标
                        dt += item.size.width; // 累计宽度，用来计算偏移量

                        if (i == size - 1) {
                            Log.d("jdoe",
                                    "handleAlignment: left=" + left + "; right=" + right + "; myWidth=" + myWidth + "; percent=" + percent + "; charLeft=" + x2);
                        }
                    }
                }
            }
        }
    }

    // 当前段落后面是否还有要排版的内容
    private boolean hasMoreContent(HMParagraph paragraph, int curElement) {
        // True when any element after curElement reports content of length above zero; an empty
        // paragraph or a last element gives false.
        if (!paragraph.isEmpty()) {
            List<HMParagraphElement> data = paragraph.elements;
            int size = ListUtils.size(data);
            for (int i = curElement + 1; i < size; i++) {
                HMParagraphElement item = data.get(i);
                if (item.getContentLength() > 0) { // 还有其他元素,不只是空行
                    return true;
                }
            }
        }
        return false;
    }

    // 处理上标、下标
    private EPubPage handleSupSub(HMParagraph paragraph, HMPlainTextElement plainText, int curElement, Params params,
            TextPaint paint, EPubPage page, List<EPubPageItem> thisLineItems, float fontSize, boolean isSup) {
        // Unlike normal text, script text keeps its own font size, gets no first-line indent and
        // is offset from the line bottom.
        String text = plainText.getText();
        if (text == null || text.length() == 0) {
            return page;
        }
        boolean hasLink = plainText.getLink() != null;
        setPaintAttr(paint, fontSize, hasLink, plainText);

        params.measureText(text, paint);
        float textH = PaintUtils.getTextHeight(paint);

        // If even the first character does not fit, the pending line is flushed here, before any
        // position is computed, so the script is placed on the new line.
        if (params.textWidth[params.offset] + params.x > params.pageRight) {// 第一个字符超边界
            if (params.bottom > params.pageBottom) { // 本行放不下，处理之前的分页
                page = params.createNewPage();

                float deltaY = params.pageTop - params.top;
                for (EPubPageItem p : thisLineItems) {
                    p.offsetY(deltaY);
                }

                params.bottom += deltaY;// 换页了，变更位置，然后在这行里面排版
            }

            // This early flush always counts as a line that is not the last one.
            handleAlignment(paragraph, params, thisLineItems, false); // 处理对齐
            page.addItems(thisLineItems); // 添加到页
            thisLineItems.clear();

            params.top = params.bottom;
            params.resetX();
        }

        // Offsets scale with the preceding non-script element's font size, or with the script's
        // own size when none comes before it.
        HMParagraphElement prevItem = findPrevItem(paragraph, plainText);

        float prevFontSize = 0;
        float bottom = 0;
        float top = 0;
        if (prevItem != null) {
            prevFontSize = prevItem.getFontSize(baseFontSize, metrics);
        } else {
            prevFontSize = fontSize;
        }
        // With preceding size 40, script size 24 and line bottom 200, a superscript gets bottom
        // 168 and top 140, and a subscript gets bottom 196 and top 140.
        if (isSup) { // 上标,底部再底部一点，顶部底部上
            bottom = (params.bottom - 0.3f * prevFontSize - 0.5f * prevFontSize);
            top = (bottom - fontSize - 0.1f * prevFontSize);
        } else { // 下标，底部再上一点
            bottom = (params.bottom - 0.1f * prevFontSize);
            top = (bottom - fontSize - 0.5f * prevFontSize - 0.3f * prevFontSize);
        }

        // If the script would rise above the line top, the whole line moves down by the
        // difference: its bottom, the script's bottom and the pending items together.
        if (top < params.top) { // 上边界超出了，需要移动
            float deltaY = params.top - top;
            params.bottom += deltaY;
            bottom += deltaY;
            for (EPubPageItem e : thisLineItems) {
                e.offsetY(deltaY);
            }
        }

        int len = text.length();
        // The same wrapping loop as for normal text, but both baseline and bottom are set to the
        // script's bottom, and the offsets are worked out again for each new line.
        while (params.offset < len) {
            float w = params.textWidth[params.offset];
            boolean isEndLine = params.offset < len - 1 ? false : !hasMoreContent(paragraph, curElement);
            if (params.x + w > params.pageRight) { // 超右边界，换行
                if (params.bottom > params.pageBottom) { // 本行放不下，处理之前的分页
                    page = params.createNewPage();

                    float deltaY = params.pageTop - params.top;
                    for (EPubPageItem p : thisLineItems) {
                        p.offsetY(deltaY);
                    }

                    // 本行处理分页
                    handleAlignment(paragraph, params, thisLineItems, isEndLine); // 处理对齐
                    page.addItems(thisLineItems); // 添加到页
                    thisLineItems.clear();

                    params.bottom += deltaY;
                    params.top = params.bottom;
                    params.bottom = params.top + 1.6F * fontSize;
                } else {
                    // 本行处理分页
                    handleAlignment(paragraph, params, thisLineItems, isEndLine); // 处理对齐
                    page.addItems(thisLineItems); // 添加到页
                    thisLineItems.clear();

                    params.top = params.bottom;
                    params.bottom = params.top + 1.6F * fontSize;
                }
                if (isSup) { // 上标,底部再底部一点，顶部底部上
                    bottom = (params.bottom - 0.3f * prevFontSize - 0.5f * prevFontSize);
                    top = (bottom - fontSize - 0.1f * prevFontSize);
                } else { // 下标，底部再上一点
                    bottom = (params.bottom - 0.1f * prevFontSize);
                    top = (bottom - fontSize - 0.5f * prevFontSize - 0.3f * prevFontSize);
                }
                if (top < params.top) { // 上边界超出了，需要移动
                    float deltaY = params.top - top;
                    params.bottom += deltaY;
                    bottom += deltaY;
                    for (EPubPageItem e : thisLineItems) {
                        e.offsetY(deltaY);
                    }
                }

                params.resetX();
                thisLineItems.add(
                        EPubPageItem.text(plainText, params.offset, fontSize, params.x, bottom, bottom, w, textH));
                params.x += w;
            } else {
                thisLineItems.add(
                        EPubPageItem.text(plainText, params.offset, fontSize, params.x, bottom, bottom, w, textH));
                params.x += w;
                Log.d("", "");
            }

            params.offset++;
        }
        return page;
    }

    // 处理文本元素
    private EPubPage handlePlainText(HMParagraph paragraph, HMPlainTextElement plainText, int curElement, Params params,
            TextPaint paint, EPubPage page, List<EPubPageItem> thisLineItems) {
        // Blank text returns before isFirstLine is cleared, so the indent carries over to the next
        // real text.
        if (StringUtils.isBlank(plainText.getText())) {
            return page;
        }
        float fontSize = plainText.getFontSize(baseFontSize, metrics);
        Logging.d(TAG, "fontSize: " + fontSize);
        // Taken and cleared here so only the first non-blank text element of a paragraph is
        // indented; images also clear the flag.
        boolean isFirstLineToNewPage = params.isFirstLine;
        params.isFirstLine = false;
        if (plainText.isSub()) {// 下标
            page = handleSupSub(paragraph, plainText, curElement, params, paint, page, thisLineItems, fontSize, false);
        } else if (plainText.isSup()) {// 上标
            page = handleSupSub(paragraph, plainText, curElement, params, paint, page, thisLineItems, fontSize, true);
        } else {
            // Normal text is clamped to 0.95 to 1.5 times the base size: with base 40, a size of
            // 30 becomes 38 and a size of 70 becomes 60.
            float minSize = MIN_FONT_SIZE_PERCENT * baseFontSize;// 进行放大或缩小
            if (fontSize < minSize) {
                fontSize = minSize;
            }
            float maxSize = MAX_FLOAT_SIZE_PERCENT * baseFontSize;// 进行放大或缩小
            if (fontSize > maxSize) {
                fontSize = maxSize;
            }
            page = handleNormalPlainText(paragraph, plainText, curElement, params, paint, page, thisLineItems,
                    isFirstLineToNewPage, fontSize);
        }
        return page;
    }

    /**
     * 分页处理
     */
    public List<EPubPage> breakPage(StreamEPubBook book, int spineIndex, List<HMParagraph> paragraphs) {
        // result is null until paragraphs are known to be non-empty; the timing log in finally
        // runs on every return.
        List<EPubPage> result = null;
        long startTime = System.currentTimeMillis();
        try {
            if (ListUtils.isEmpty(paragraphs)) {
                return new ArrayList<>();
            }
            int size = paragraphs.size();
            result = new ArrayList<>();
            // Params holds this same list, so every page made by createNewPage lands in result.
            final Params params = createParams(spineIndex, result);

            params.top = params.pageTop;
            params.resetOffset();

            TextPaint paint = mTextPaint;

            // Starts with one empty page; createNewPage reuses it while it stays empty.
            EPubPage page = params.createNewPage();

            List<EPubPageItem> thisLineItems = new ArrayList<>();
            for (int curParagraph = 0; curParagraph < size; curParagraph++) {
                HMParagraph paragraph = paragraphs.get(curParagraph);
                if (paragraph == null || paragraph.isEmpty()) {
                    continue;
                }
                // Paragraph margins change pageLeft and pageRight for every line of this
                // paragraph.
                params.applyMP(paragraph.getLeftMP(baseFontSize, metrics), paragraph.getRightMP(baseFontSize, metrics));

                params.isFirstLine = true;
                float fontSize = paragraph.getFontSize(baseFontSize, metrics);

                // The space before is added to top and bottom is reset, so the first line opens
                // with zero height and grows as elements are placed.
                params.top += paragraph.getSpaceBeforeF(fontSize, baseFontSize, metrics);// 加上段前空白
                params.bottom = params.top;

                List<HMParagraphElement> elements = paragraph.elements;

                if (ListUtils.isNotEmpty(elements)) {// 处理空格之类的可能没有elements在里面
                    params.resetX();
                    int len = elements.size();
                    for (int curElement = 0; curElement < len; curElement++) {
                        // offset and textWidth belong to one element's text, so both are cleared
                        // before each element is handled.
                        params.resetOffset();
                        params.measureText(null, null);

                        HMParagraphElement pe = elements.get(curElement);
                        if (pe instanceof HMEmptyLineElement) {
                            page = handleEmptyLine(paragraph, (HMEmptyLineElement) pe, curElement, params, page, thisLineItems);
                        } else if (pe instanceof HMPlainTextElement) {
                            page = handlePlainText(paragraph, (HMPlainTextElement) pe, curElement, params, paint, page, thisLineItems);
                        } else if (pe instanceof HMImageElement) {
                            page = handleImage(paragraph, (HMImageElement) pe, curElement, params, page, thisLineItems);
                        } else if (pe instanceof HMHorizontalSpaceElement) {
                            page = handleHSpace((HMHorizontalSpaceElement) pe, params, page, thisLineItems);
                        }
                    }

                    // Flushes the paragraph's last line with the end-line flag set, moving to a
                    // new page first if it overflows.
                    if (ListUtils.isNotEmpty(thisLineItems)) { // 还有未排版的内容
                        if (params.bottom > params.pageBottom) { // 本行放不下，处理之前的分页
                            page = params.createNewPage();

                            float deltaY = params.pageTop - params.top;
                            for (EPubPageItem p : thisLineItems) {
                                p.offsetY(deltaY);
                            }

                            handleAlignment(paragraph, params, thisLineItems, true); // 处理对齐
                            page.addItems(thisLineItems); // 添加到页
                            thisLineItems.clear();

                            params.bottom += deltaY;
                            params.top = params.bottom;
                        } else {
                            handleAlignment(paragraph, params, thisLineItems, true); // 处理对齐
                            page.addItems(thisLineItems); // 添加到页
                            thisLineItems.clear();
                            params.top = params.bottom;
                        }
                    }
                }

                // The space after moves both edges, so the next paragraph's space before adds to
                // it.
                float spaceAfterF = paragraph.getSpaceAfterF(fontSize, baseFontSize, metrics);
                if (spaceAfterF > 0) {// 处理段后空白
                    params.top += spaceAfterF;
                    params.bottom += spaceAfterF;
                }
            }
            if (params.pages == null) {
                return result;
            }

            // 过滤空白页
            result = params.pages = ListUtils.filter(params.pages, new ListUtils.Check<EPubPage>() {
                @Override
                public boolean check(EPubPage obj, int index) {
                    return !(obj == null || obj.isEmpty());
                }
            });

            // textPosition counts items across the whole spine item, not per page; pageIndex runs
            // from 0 and pageCount is the filtered page count.
            int count = 0;
            int span_page = 0;
            EPubPage item = null;
            size = params.pages.size();

            for (int i = 0; i < size; i++) {// 统计一共有多少页内容项
                item = params.pages.get(i);
                if (item == null) {
                    continue;
                }
                if (ListUtils.isNotEmpty(item.getItems())) {
                    for (EPubPageItem pageItem : item.getItems()) {
                        pageItem.textPosition = count++;
                    }
                }
                item.pageIndex = span_page++;
                item.pageCount = size;
            }

            // The cover check runs after numbering, on the filtered list, so an empty first page
            // cannot hide a lone cover image.
            EPubPageItem coverImageItem = getCoverImageItem(book, spineIndex, size, params);
            if (coverImageItem != null) {
                int mode = setCoverPageFull(coverImageItem);
                EPubPage cover = params.pages.get(0);
                cover.isCover = true;
                cover.mCoverMode = mode;
            }

            // Every page but the last is spread vertically; initLinkRects runs after that, on the
            // final positions.
            size = params.pages.size();
            for (int i = 0; i < size; i++) {
                item = params.pages.get(i);
                if (i < size - 1) {
                    scaleLines(item, params);
                }
                item.initLinkRects();
            }
        } finally {
            Logging.d(TAG, "分页耗时：" + (System.currentTimeMillis() - startTime));
        }
        return result;
    }

    // 将各行均匀分布到页面高度上
    private void scaleLines(EPubPage page, Params params) {
        int lineCount = page.getLineCount();
        if (lineCount > 1) {
            float space = (params.pageBottom - page.getLastItem().bottom) / (lineCount - 1);
            for (int i = 1; i < lineCount; i++) {
                float deltaY = space * i;// 移动
                Range range = page.getLineRange(i);
                int start = range.start;
                int end = range.end;
                for (int k = start; k < end; k++) {
                    page.getItem(k).offsetY(deltaY);
                }
            }
        }
    }

    /**
     * Mutable layout cursor for one breakPage call: every handler reads and advances it, and it
     * owns the list that collects the pages.
     */
    private static class Params {
        private StreamEPubPageCutter breaker;
        /**
         * Index of the next character of the current text element, and the index into textWidth.
         */
        public int offset;
        public float x;
        /**
         * top and bottom bound the line being built; bottom grows as taller items join it.
         */
        public float top;
        public float bottom;
        public List<EPubPage> pages;
        public float[] textWidth;
        /**
         * Set at each paragraph start; the first text or image element clears it.
         */
        public boolean isFirstLine;
        public float pageLeft;
        public float pageRight;
        public float pageTop;
        public float pageBottom;
        public int mSpineIndex;

        public Params(StreamEPubPageCutter breaker, List<EPubPage> pages) {
            this.breaker = breaker;
            this.pageTop = breaker.tb + breaker.notchHeight;// 刘海需要在分页时考虑进去
            this.pageBottom = breaker.height - breaker.tb;
            this.pages = pages;
        }

        public void resetOffset() {
            offset = 0;
        }

        /**
         * A null text clears the widths; otherwise one width per character is measured with the
         * given paint.
         */
        public void measureText(String text, TextPaint paint) {
            if (text == null) {
                textWidth = null;
            } else {
                textWidth = new float[text.length()];
                paint.getTextWidths(text, textWidth);
            }
        }

        // 重置X坐标
        public void resetX() {
            this.x = pageLeft;
        }

        // 加载段落边距
        public void applyMP(float lp, float rp) {
            // Combines the page margin with the paragraph margin: with lr 48, lp 20, width 1080
            // and rp 0, pageLeft is 68 and pageRight 1032.
            pageLeft = breaker.lr + lp;
            pageRight = breaker.width - breaker.lr - rp;
        }

        public float getWidth() {
            return pageRight - pageLeft;
        }

        public float getHeight() {
            return pageBottom - pageTop;
        }

        public EPubPage createNewPage() {
            return createNewPage(true);
        }

        /**
         * With reuse on, an empty last page is returned instead of adding another, so breaks that
         * place nothing do not pile up blank pages.
         */
        public EPubPage createNewPage(boolean tryPreviousEmptyPage) {
            EPubPage result = null;
            if (tryPreviousEmptyPage) {
                result = ListUtils.getLastItem(pages);
                if (result != null && result.isEmpty()) {
                    return result;
                }
            }
            result = new EPubPage(breaker.width, breaker.height);
            pages.add(result);
            return result;
        }
    }

    // 设置封面为全页展示
    private int setCoverPageFull(EPubPageItem item) {
        // Items are positioned by their bottom edge (image items take the line bottom as y), so y
        // = height and size = page size make the image fill the page. The mode is always 0.
        int coverMode = 0;
        item.position.set(0, height);
        item.size.set(width, height);
        return coverMode;
    }

    private EPubPageItem getCoverImageItem(StreamEPubBook book, int spineIndex, int size, Params params) {
        // Only the first spine item can be a cover, and only when it laid out to exactly one page
        // holding a single item with a bitmap.
        if (spineIndex == 0 && size == 1) {
            EPubPage page = params.pages.get(0);
            if (page.size() == 1) {
                EPubPageItem item = page.getItem(0);
                if (item.bitmap != null && isCoverImage(book, item)) {
                    return item;
                }
            }
        }
        return null;
    }

    private boolean isCoverImage(StreamEPubBook book, EPubPageItem item) {
        // When the book names no cover file, any such lone image counts as the cover.
        String coverPath = book.getCoverImageFileName();
        return coverPath == null ? true
                : FileUtils.isSameFileSimple(coverPath, item.imageFilePath);
    }

    /**
     * Page geometry in pixels: full size, notch height and the side (lr) and top/bottom (tb)
     * margins.
     */
    public static class PageParams {
        public int width;
        public int height;
        public int notchHeight;
        public float lr;
        public float tb;

        public PageParams(int width, int height, int notchHeight, float lr, float tb) {
            this.width = width;
            this.height = height;
            this.notchHeight = notchHeight;
            this.lr = lr;
            this.tb = tb;
        }
    }

    /**
     * Text settings shared by the cutter: the one paint used for all measuring, the base font size
     * and the display metrics.
     */
    public static class PaintInfo {
        public TextPaint mTextPaint;
        public float mBaseFontSize;
        public DisplayMetrics mMetrics;

        public PaintInfo(TextPaint mTextPaint, float mBaseFontSize, DisplayMetrics mMetrics) {
            this.mTextPaint = mTextPaint;
            this.mBaseFontSize = mBaseFontSize;
            this.mMetrics = mMetrics;
        }
    }
}
