/*
 * Lays out the parsed paragraphs of one spine entry into fixed-size pages of positioned text,
 * image and spacing items. breakPage walks each paragraph's elements in order and hands each one
 * to a handler for its type. The handlers share one Params object, which holds the current line's
 * top and bottom, the x cursor and the page list, and they share a list of pending items for the
 * line being built. A pending line is stored on a page when it wraps, at an empty line and at the
 * paragraph end; at that point it is aligned and, if its bottom passed the page bottom, moved onto
 * a new page. After all paragraphs, empty pages are dropped, items and pages are numbered, a lone
 * first-chapter image may be marked as the cover, and link rectangles are computed.
 */
package com.iflytek.epub.utils;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.iflytek.epub.bean.EPubPage;
import com.iflytek.epub.bean.EPubPageItem;
import com.iflytek.epub.model.EPubBook;
import com.iflytek.epub.reader.xhtml.model.HMEmptyLineElement;
import com.iflytek.epub.reader.xhtml.model.HMHorizontalSpaceElement;
import com.iflytek.epub.reader.xhtml.model.HMImageDecoder;
import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.bean.Size;
import com.iflytek.lab.bean.SizeF;
import com.iflytek.lab.bean.UnitSize;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PaintUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds page geometry in pixels, the template paint and the image decoder. Each breakPage call
 * builds its own Params and paint copy, so layout state does not carry from one call to the next.
 */
public class EPubPageCutter {
    /**
     * Template paint. breakPage lays out with a copy of it, so the size and style changes made for
     * each element do not reach this instance.
     */
    private TextPaint mTextPaint;
    /**
     * Supplies a bitmap for each image element from its spine index and path. A null or zero-sized
     * result makes the image be skipped.
     */
    private HMImageDecoder imageDecoder;
    /**
     * Passed to every element and paragraph size getter to resolve font sizes, margins and
     * spacing.
     */
    private DisplayMetrics metrics;
    /**
     * Reference font size. Element sizes are resolved against it, and ordinary text is clamped to
     * 0.95–1.5 times it.
     */
    private float baseFontSize;
    /**
     * Page width in pixels. It is also the width given to each new EPubPage and to a full-page
     * cover item.
     */
    private int width;
    /**
     * Page height in pixels. It is used for the bottom bound, for each new EPubPage and for the
     * cover item's position and size.
     */
    private int height;
    /** 左右页边距 */
    private float lr;
    /** 上下页边距 */
    private float tb;

    /**
     * Extra space kept below the top margin. It is added to pageTop and subtracted from the
     * maximum image height.
     */
    private int notchHeight;

    private static final String TAG = "EPubPageCutter";

    /**
     * Lower clamp for ordinary text, as a fraction of baseFontSize; e.g. base 40 gives at least
     * 38. Superscript and subscript sizes are not clamped.
     */
    public static final float MIN_FONT_SIZE_PERCENT = 0.95f;
    /**
     * Upper clamp for ordinary text; e.g. base 40 gives at most 60.
     */
    public static final float MAX_FLOAT_SIZE_PERCENT = 1.5f;

    public EPubPageCutter(TextPaint paint, int width, int height, int notchHeight, float lr, float tb,
                          float baseFontSize, HMImageDecoder imageDecoder, DisplayMetrics metrics) {
        this.mTextPaint = paint;
        this.width = width;
        this.height = height;
        this.notchHeight = notchHeight;
        this.lr = lr;
        this.tb = tb;
        this.baseFontSize = baseFontSize;
        this.imageDecoder = imageDecoder;
        this.metrics = metrics;
    }

    /**
     * The Params constructor already sets both vertical page bounds. top, bottom, x and the
     * horizontal bounds stay unset until breakPage assigns them, before the first handler runs.
     */
    private Params createParams(int spineIndex, List<EPubPage> pages) {
        Params params = new Params(this, pages);
        params.pageTop = this.tb + notchHeight;
        params.pageBottom = this.height - this.tb;
        params.mSpineIndex = spineIndex;
        return params;
    }

    /**
     * Reserves a blank line as tall as the element's resolved font size. The blank line adds no
     * item; it only moves top and bottom. Returns the page that later content belongs to, which
     * differs from the argument when the pending line had to move to a new page.
     */
    private EPubPage handleEmptyLine(HMParagraph p, HMEmptyLineElement e, int elementIndex,
                                     Params params, EPubPage page, List<EPubPageItem> items) {
        float h;
        // This runs only when the pending line has items. The line is moved to a new page if it
        // passes the bottom, then flushed, and the empty line starts below it.
        if (ListUtils.isNotEmpty(items)) {
            // 当前行有文字/图片时，先输出当前行。
            // 超过底部，则直接换页。
            if (params.bottom > params.pageBottom) {
                page = params.createNewPage();
                // h is negative when the line sits below pageTop, so offsetting by it lifts the
                // line to the top of the new page; e.g. pageTop 60 and top 900 give h = -840.
                h = params.pageTop - params.top;
                // 将其它行Y值向下移动x
                for (EPubPageItem item : items) {
                    item.offsetY(h);
                }
                // bottom moves with the items so it matches the moved line. top is not shifted
                // here because it is set from bottom once the line is stored.
                params.bottom += h;
            }
            // The flag is true when no later element in the paragraph has content, and
            // handleAlignment then treats this line as the paragraph's last.
            boolean justified = !hasMoreContent(p, elementIndex);
            handleAlignment(p, params, items, justified);
            page.addItems(items);
            // x goes back to pageLeft and top to the stored line's bottom, so the next line starts
            // at the left, directly below.
            params.resetX();
            items.clear();
            params.top = params.bottom;
        }
        h = e.getFontSize(this.baseFontSize, this.metrics);
        // The blank line spans its font size from the current top; e.g. a size of 32 moves top
        // from 500 to 532.
        params.bottom = h + params.top;
        // 为下一个文本块重新计算有效边界
        params.resetX();
        params.top = params.bottom;
        return page;
    }

    /**
     * 解析图片尺寸
     *
     * @param expectedSize 指定尺寸
     * @param maxSize      最大尺寸
     * @param bitmap       图片
     * @return 缩放后的尺寸
     */
    private Size parseImageSize(Size expectedSize, SizeF maxSize, Bitmap bitmap) {
        // A non-positive side in expectedSize means that side is not given. Whenever one side is
        // derived, the ratio is kept, and the result always fits inside maxSize apart from
        // truncation to whole pixels.
        Size size = new Size();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Taken when there is no size, or when both sides are non-positive (&& binds tighter than
        // ||). The bitmap's own ratio is used; e.g. a 2000×1000 bitmap in a 1000×1400 box
        // overflows in width, scaledHeight = 1000/2000×1000 = 500 fits, and the result is
        // 1000×500.
        if (expectedSize == null || expectedSize.width <= 0 && expectedSize.height <= 0) {
            // 未指定尺寸
            if (w > maxSize.width) {
                float scaledHeight = maxSize.width * 1f / w * h;
                if (scaledHeight > maxSize.height) {
                    size.set((int) (w * (maxSize.height * 1f / h)), (int) maxSize.height);
                } else {
                    size.set((int) maxSize.width, (int) scaledHeight);
                }
            } else if (h > maxSize.height) {
                size.set((int) (w * (maxSize.height * 1f / h)), (int) maxSize.height);
            } else {
                size.set(w, h);
            }
            return size;
        }

        // Only the height is given. The width follows the bitmap ratio from that height, or from
        // maxHeight when the height is too large, and the size falls back to maxWidth if that
        // width overflows.
        if (expectedSize.width <= 0) {
            if (expectedSize.height <= maxSize.height) {
                float scaledWidth = expectedSize.height * 1f / h * w;
                if (scaledWidth > maxSize.width) {
                    size.set((int) maxSize.width, (int) (maxSize.width * 1f / w * h));
                } else {
                    size.set((int) scaledWidth, expectedSize.height);
                }
            } else {
                float scaledWidth = maxSize.height * 1f / h * w;
                if (scaledWidth > maxSize.width) {
                    size.set((int) maxSize.width, (int) (maxSize.width * 1f / w * h));
                } else {
                    size.set((int) scaledWidth, (int) maxSize.height);
                }
            }
        } else if (expectedSize.height <= 0) {
            // Only the width is given. Height follows the bitmap ratio and is capped at maxHeight;
            // e.g. width 600 on a 1200×900 bitmap gives 600×450.
            if (expectedSize.width <= maxSize.width) {
                float scaledHeight = expectedSize.width * 1f / w * h;
                if (scaledHeight > maxSize.height) {
                    size.set((int) (w * (maxSize.height * 1f / h)), (int) maxSize.height);
                } else {
                    size.set(expectedSize.width, (int) scaledHeight);
                }
            } else {
                float scaledHeight = maxSize.width * 1f / w * h;
                if (scaledHeight > maxSize.height) {
                    size.set((int) (w * (maxSize.height * 1f / h)), (int) maxSize.height);
                } else {
                    size.set((int) maxSize.width, (int) scaledHeight);
                }
            }
        } else if (expectedSize.width > maxSize.width) {
            // Both sides are given but the width is too wide. The given pair, not the bitmap, is
            // scaled down to maxWidth, then to maxHeight if it is still too tall; e.g. 1500×900 in
            // a 1000×1400 box gives 1000×600.
            float scaledHeight = maxSize.width * 1f / expectedSize.width * expectedSize.height;
            if (scaledHeight > maxSize.height) {
                size.set((int) (maxSize.height * 1f / expectedSize.height * expectedSize.width),
                        (int) maxSize.height);
            } else {
                size.set((int) maxSize.width, (int) scaledHeight);
            }
        } else if (expectedSize.height > maxSize.height) {
            // Both sides are given; the width fits but the height does not. The width shrinks by
            // the same ratio as the height.
            size.set((int) (maxSize.height * 1f / expectedSize.height * expectedSize.width),
                    (int) maxSize.height);
        } else {
            // Both sides are given and fit. They are used exactly, even if this changes the
            // bitmap's ratio.
            size.set(expectedSize.width, expectedSize.height);
        }
        return size;
    }


    /**
     * Places one image as an inline item on the pending line and starts a new line when the image
     * does not fit in the remaining width. Returns the page that later content belongs to. A blank
     * path, or a null or zero-sized bitmap, adds nothing.
     */
    private EPubPage handleImage(HMParagraph p, HMImageElement e, int elementIndex, Params params,
                                 EPubPage page,
                                 List<EPubPageItem> items) {
        String filepath = e.getImagePath();
        if (StringUtils.isBlank(filepath)) {
            return page;
        }
        // Cleared before decoding, so an image that fails to load still stops the first-line
        // indent from reaching later text. A blank path returns before this and leaves the flag
        // set.
        params.isFirstLine = false;
        Bitmap bitmap = imageDecoder.decodeImage(params.mSpineIndex, filepath);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return page;
        }
        // 当前排版模式下，图片最大宽高
        float maxWidth = this.width - 2 * lr;
        // The box an image may fill: page width minus both side margins, and page height minus
        // both vertical margins and the notch.
        float maxHeight = this.height - 2 * tb - notchHeight;
        // 图片指定尺寸
        UnitSize mayS = e.getImageSize();
        Size size = new Size(0, 0);
        // Converts the declared size into pixels. Non-positive sides stay as they are, so
        // parseImageSize treats them as not given. Pixel units pass through. Any other unit is a
        // percentage: width is taken of the box minus the paragraph's left and right margins, e.g.
        // (1000 − 100) × 50% = 450, and height is taken of maxHeight.
        if (mayS != null) {
            if (mayS.width <= 0) {
                size.width = mayS.width;
            } else if (mayS.widthUnit == UnitSize.SIZE_UNIT_PIXEL) {
                size.width = mayS.width;
            } else {
                // 百分比
                size.width = (int) ((maxWidth - p.getLeftMP(this.baseFontSize, this.metrics) - p.getRightMP(
                        this.baseFontSize, this.metrics)) * mayS.width / 100f);
            }
            if (mayS.height <= 0) {
                size.height = mayS.height;
            } else if (mayS.heightUnit == UnitSize.SIZE_UNIT_PIXEL) {
                size.height = mayS.height;
            } else {
                size.height = (int) (mayS.height * maxHeight / 100f);
            }
        }
        // 缩放尺寸
        Size finalSize = parseImageSize(size, new SizeF(maxWidth, maxHeight), bitmap);
        int w = finalSize.width, h = finalSize.height;

        // When the image overflows the line, the pending line is stored and the image starts a new
        // line exactly as tall as the image.
        if (params.x + w > params.pageRight) {
            // 超过右边界，则换行
            if (params.bottom > params.pageBottom) {
                // 超过底部，新页
                page = params.createNewPage();
                float h2 = params.pageTop - params.top;
                // 将其它行Y值向下移动
                for (EPubPageItem item : items) {
                    item.offsetY(h2);
                }
                // top becomes the old bottom shifted by the same h2 as the items, so the image's
                // line starts just below the moved line on the new page.
                params.top = params.bottom + h2;
            } else {
                // 未超过底部，在当前行之下换行
                params.top = params.bottom;
            }
            params.bottom = params.top + h;
            // 为前一行添加对齐规则
            handleAlignment(p, params, items, hasMoreContent(p, elementIndex));
            page.addItems(items);
            items.clear();
            params.resetX();
            // 重新添加到新的列表中
            items.add(EPubPageItem.image(e, w, h, bitmap, filepath, params.x, params.bottom));
            params.x += w;
        } else {
            // If the image is taller than the line so far, the line grows and its items move down
            // by the difference, so they stay on the new bottom; e.g. a line from 100 to 164 with
            // a 100 px image gets bottom 200 and a 36 px shift.
            float bottom = h + params.top;
            if (bottom > params.bottom) {
                // 图片超过行高，需要重新偏移
                float offset = bottom - params.bottom;
                // 将当前行其它文字向下移动x
                for (EPubPageItem item : items) {
                    item.offsetY(offset);
                }
                // 更新行信息
                params.bottom = bottom;
            }
            // Anchored at the line bottom, which may have grown, like the other items on the line.
            items.add(EPubPageItem.image(e, w, h, bitmap, filepath, params.x, params.bottom));
            // 调整x位置，为新的item添加做准备
            params.x += w;
        }
        return page;
    }


    /**
     * Moves the cursor right by length × the element's font size; e.g. size 40 and length 2 add 80
     * px. No item is added and the right edge is not checked; any wrap happens at the next text or
     * image.
     */
    private EPubPage handleHSpace(HMHorizontalSpaceElement e, Params params,
                                  EPubPage page, List<EPubPageItem> items) {
        // 按当前字体大小计算空白宽度
        float fontSize = e.getFontSize(this.baseFontSize, this.metrics);
        float wid = fontSize * e.getLength();
        params.x += wid;
        return page;
    }

    /**
     * 设置文本相关属性
     */
    private void setPaintAttr(final TextPaint textPaint, float textSize, boolean link, HMPlainTextElement e) {
        // The paint is shared across elements, so each style is written in both states; otherwise
        // bold, underline, skew or strike-through from an earlier element would carry into this
        // one. Links are always underlined.
        textPaint.setTextSize(textSize);
        if (link) {
            // 链接以下划线显示
            textPaint.setUnderlineText(true);
        } else {
            textPaint.setUnderlineText(e.isUnderline());
        }
        textPaint.setFakeBoldText(e.isBold());
        if (e.isItalic()) {
            // 设置文本的倾斜度，float型，默认是0，tanA表示斜角的正切值。
            textPaint.setTextSkewX(-0.25f);
        } else {
            textPaint.setTextSkewX(0);
        }
        textPaint.setStrikeThruText(e.isStrikedThrough());
    }

    /**
     * Returns the last element before e that is not superscript or subscript text, or null when e
     * is first or only such elements come before it. Matching is by identity; if e is not in the
     * list, the last qualifying element of the whole paragraph is returned.
     */
    private HMParagraphElement findPrevItem(HMParagraph p, HMPlainTextElement e) {
        HMParagraphElement prevItem = null;
        for (HMParagraphElement element : p.elements) {
            if (element == e) {
                break;
            }
            if (element instanceof HMPlainTextElement
                    && ((HMPlainTextElement) element).isSupOrSub()) {
                continue;
            }
            prevItem = element;
        }
        return prevItem;
    }


    /**
     * Lays out an ordinary text run one character at a time at textSize. A line may break between
     * any two characters, wherever the next one would pass pageRight. Each line is 1.6 × textSize
     * tall. Returns the page the pending line now belongs to.
     */
    private EPubPage handleNormalPlainText(HMParagraph p, HMPlainTextElement e, int elementIndex,
                                           Params params, final TextPaint textPaint,
                                           EPubPage page, List<EPubPageItem> items,
                                           boolean isFirstLine, float textSize) {
        String text = e.getText();
        // The caller's flag is true only for the paragraph's first text, and the indent applies
        // only at offset 0, so it is added to x once per paragraph.
        if (isFirstLine && params.offset == 0) {
            // 为每一段的第一个字应用其Text Indent
            float indent = p.getFirstLineIndent(textSize, this.metrics);
            params.x += indent;
        }

        // 当前行高不足时，增加行高
        float o = params.top + 1.6f * textSize;
        // If this run needs more height than the line has, the line grows to 1.6 × textSize and
        // the items already on it move down to the new bottom; e.g. textSize 40 on a line from 100
        // to 140 gives bottom 164 and a 24 px shift.
        if (o > params.bottom) {
            float h2 = o - params.bottom;
            params.bottom = o;
            if (ListUtils.isNotEmpty(items)) {
                for (EPubPageItem item : items) {
                    item.offsetY(h2);
                }
            }
        }

        int len = text.length();
        // 设置文本画笔属性
        setPaintAttr(textPaint, textSize, e.getLink() != null, e);
        // 计算文本的每一个字符宽度
        params.measureText(text, textPaint);
        // Paint 的度量
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Item height for every character of this run: from the font's top to its descent, plus 2
        // px.
        float elementHeight = fontMetrics.descent - fontMetrics.top + 2;
        while (params.offset < len) {
            float w;
            w = params.textWidth[params.offset];
            // 判断当前字符是否是最后的字节：若是文本块的最后字节，需要hasMoreContent，以决定是否需要进行对齐操作
            boolean isLastText;
            // isLastText is true only for the run's final character when no later element has
            // content. It becomes handleAlignment's last-line flag for the line stored before that
            // character.
            if (params.offset < len - 1) {
                // 当前文本块还未结束
                isLastText = false;
            } else if (hasMoreContent(p, elementIndex)) {
                // 当前文本块已经结束，但是有后续文本，不能算行尾
                isLastText = false;
            } else {
                isLastText = true;
            }

            // Wrapping stores the pending line first. If that line ended past pageBottom, it moves
            // to a new page before being stored, so the overflowing line, not the current
            // character, causes the page break.
            if (params.x + w > params.pageRight) {
                // 超过右边界，需要换行
                if (params.bottom > params.pageBottom) {
                    page = params.createNewPage();
                    float h = params.pageTop - params.top;
                    // 将其它行Y值向下移动x
                    for (EPubPageItem item : items) {
                        item.offsetY(h);
                    }
                    // 为前一行添加对齐规则
                    handleAlignment(p, params, items, isLastText);
                    page.addItems(items);
                    items.clear();
                    // bottom moves with the items, so the next line starts directly under the
                    // moved line on the new page.
                    params.bottom += h;
                    params.top = params.bottom;
                    params.bottom = params.top + 1.6f * textSize;
                } else {
                    // 未超过底部，新行
                    // 为前一行添加对齐规则
                    handleAlignment(p, params, items, isLastText);
                    page.addItems(items);
                    items.clear();
                    params.top = params.bottom;
                    // 为下一个文本块重新计算有效边界
                    params.bottom = params.top + 1.6f * textSize;
                }
                // The character's y sits 0.3 × textSize above the line bottom, and the line bottom
                // is passed with it; e.g. bottom 164 and size 40 give 152.
                float bottom = params.bottom - 0.3f * textSize;
                params.resetX();
                items.add(EPubPageItem.text(e, params.offset, textSize, params.x, bottom, params
                        .bottom, w, elementHeight));
                params.x += w;
            } else {
                float bottom = params.bottom - 0.3f * textSize;
                items.add(EPubPageItem.text(e, params.offset, textSize, params.x, bottom, params
                        .bottom, w, elementHeight));
                // 调整x位置，为新的字行做准备
                params.x += w;
            }
            // offset lives in Params and moves one character per pass. breakPage resets it to 0
            // before each element.
            params.offset++;
        }
        return page;
    }

    /**
     * Stretches a line to the paragraph width. The spare space (width minus x − pageLeft) is split
     * into size − 1 equal gaps, and item i moves right by i gaps, so the first item stays and the
     * last ends at pageRight. E.g. width 1000, used 940, 7 items: gap 10, last item shifted 60. A
     * single item, or no spare space, leaves the line as it is.
     */
    private void justify(Params params, List<EPubPageItem> items) {
        int size = items.size();
        if (size > 1) {
            float paddingWidth = (params.getWidth() - (params.x - params.pageLeft)) / (size - 1);
            if (paddingWidth <= 0) {
                return;
            }

            float left = 0;
            for (int i = 0; i < size; i++) {
                EPubPageItem item = items.get(i);

                // l and r are used only in the debug log below.
                float l = i * paddingWidth + left; // 插文字左边界
                float r = l + item.size.width + paddingWidth;// 插文字右边界

                item.offsetX(i * paddingWidth);
                left += item.size.width;

                if (i == size - 1) {
                    Logging.d("AlignDebug", "handleAlignment: left=" + l + "; right=" + r);
                }
            }
        }
    }

    /**
     * Applies the paragraph's textAlign to one finished line before it goes onto a page. Value 1
     * justifies every line except the one finalText marks as the last, which stays left-aligned; 4
     * justifies every line. Values 2 and 3 shift all items by the same amount; any other value
     * leaves the items where they were placed.
     */
    private void handleAlignment(HMParagraph p, Params params, List<EPubPageItem> items,
                                 boolean finalText) {
        if (ListUtils.isEmpty(items)) {
            return;
        }

        float free = params.getWidth();
        // 1：两端对齐；2：居中；3：右对齐；4：分散对齐
        if (p.getTextAlign() == 1 || p.getTextAlign() == 4) {
            if (p.getTextAlign() == 1 && !finalText) {
                // 非最后的文字行需做两边对齐，对最后一行进行左对齐。
                // 左、右页边距会受指定的缩进影响
                justify(params, items);
            } else if (p.getTextAlign() == 4) {
                // 对齐方式为分散对齐，即使是最后一行，也需要使用两端对齐
                justify(params, items);
            }
            return;
        } else {

            EPubPageItem last = ListUtils.getLastItem(items);
            // right is the used width, from pageLeft to the last item's right edge; e.g. free 1000
            // and right 600 shift a centred line by 200 and a right-aligned line by 400.
            float right = last.position.x + last.size.width - params.pageLeft;
            if (p.getTextAlign() == 2) {
                float offsetToLeft = (free - right) / 2f;
                for (EPubPageItem item : items) {
                    item.offsetX(offsetToLeft);
                }
            } else if (p.getTextAlign() == 3) {
                float offsetToLeft = free - right;
                for (EPubPageItem item : items) {
                    // 这里必须传相对位移量
                    item.offsetX(offsetToLeft);
                }
            } else if (p.getTextAlign() == 4) {
                int len = items.size();
                if (len > 1) {
                    float paddingWidth = (free - right) / len;
                    if (paddingWidth <= 0) {
                        return;
                    }

                    float left = 0;
                    for (int i = 0; i < len; i++) {
                        EPubPageItem item = items.get(i);
                        float percent = 1;
                        if (i <= (len + 1) / 2) {
                            percent = i * 1.f / len;
                        } else {
                            percent = (i + 1) * 1.f / len;
                        }

                        float l = i * paddingWidth + left; // 插文字左边界
                        float r = l + item.size.width + paddingWidth;// 插文字右边界
                        float c = r - l - item.size.width;
                        float middle = l + c * percent;

                        item.setX(params.pageLeft + l);
                        left += item.size.width;

                        if (i == len - 1) {
                            Log.d("AlignDebug", "handleAlignment: left=" + l + "; right=" + r +
                                    "; myWidth=" + c + "; percent=" + percent + "; charLeft=" + middle);
                        }
                    }
                }
            }

        }
    }

    /**
     * 当前元素之后是否还有其它文本内容
     */
    private boolean hasMoreContent(HMParagraph p, int elementIndex) {
        // Only elements after elementIndex are checked, and one counts only if its content length
        // is positive, so zero-length elements after the current one do not count as more content.
        if (!p.isEmpty()) {
            List<HMParagraphElement> elements = p.elements;
            int size = ListUtils.size(elements);
            for (int i = elementIndex + 1; i < size; i++) {
                HMParagraphElement element = elements.get(i);
                if (element.getContentLength() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 处理上标、下标文字
     *
     * @param isSup true为上标，false为下标
     */
    private EPubPage handleSupSub(HMParagraph p, HMPlainTextElement e, int elementIndex, Params
            params, final TextPaint textPaint,
                                  EPubPage page, List<EPubPageItem> items, float textSize,
                                  boolean isSup) {
        // Superscript and subscript runs keep their own textSize, but they are placed relative to
        // the size of the nearest earlier ordinary element, or their own size when there is none.
        // Empty or null text adds nothing.
        String text = e.getText();
        if (text == null || text.length() == 0) {
            return page;
        }

        // 设置文本相关属性
        setPaintAttr(textPaint, textSize, e.getLink() != null, e);
        params.measureText(text, textPaint);
        float height = PaintUtils.getTextHeight(textPaint);
        float w = params.textWidth[params.offset];
        // Only the first character's width is checked before placement. If it overflows, the
        // pending line is stored, always aligned as a line that is not the paragraph's last, so
        // the vertical position is computed for the new line.
        if (params.x + w > params.pageRight) {
            // 超出右边界，先换行
            if (params.bottom > params.pageBottom) {
                page = params.createNewPage();
                float h = params.pageTop - params.top;
                // 将其它行Y值向下移动x
                for (EPubPageItem item : items) {
                    item.offsetY(h);
                }
                params.bottom += h;
            }
            handleAlignment(p, params, items, false);
            page.addItems(items);
            items.clear();
            // The new line starts with no height (bottom equals top); the placement below then
            // always finds the script's top above the line top and grows the line by that gap.
            params.top = params.bottom;
            // 为下一个文本块重新计算有效边界
            params.resetX();
        }

        // 以前一个普通元素的字体大小计算上标、下标的位置
        float preTextSize = textSize;
        HMParagraphElement item = findPrevItem(p, e);
        if (item != null) {
            preTextSize = item.getFontSize(this.baseFontSize, this.metrics);
        }

        float bottom;
        if (isSup) {
            // 上标
            bottom = params.bottom - preTextSize * 0.3f;
            bottom = bottom - preTextSize * 0.5f;
            float top = bottom - textSize - 0.1f * preTextSize;

            // If the script would rise above the line top, the line bottom, the script bottom and
            // the pending items all move down by the gap, making the line taller.
            if (top < params.top) {
                // 将前面的字向下移动
                float h = params.top - top;
                params.bottom += h;
                bottom += h;
                for (EPubPageItem it : items) {
                    it.offsetY(h);
                }
            }
        } else {
            bottom = params.bottom - 0.1f * preTextSize;
            float top = bottom - textSize - preTextSize * 0.5f - preTextSize * 0.3f;
            if (top < params.top) {
                // 将前面的字向下移动
                float h = params.top - top;
                params.bottom += h;
                bottom += h;
                for (EPubPageItem it : items) {
                    it.offsetY(h);
                }
            }
        }

        int len = text.length();
        while (params.offset < len) {
            w = params.textWidth[params.offset];
            // 判断当前字符是否是最后的字节：若是文本块的最后字节，需要hasMoreContent，以决定是否需要进行对齐操作
            boolean isLastText;
            if (params.offset < len - 1) {
                // 当前文本块还未结束
                isLastText = false;
            } else if (hasMoreContent(p, elementIndex)) {
                // 当前文本块已经结束，但是有后续文本，不能算行尾
                isLastText = false;
            } else {
                isLastText = true;
            }

            // Wraps like ordinary text, but the new line is sized from the script's own textSize,
            // and the vertical placement is then worked out again for that line.
            if (params.x + w > params.pageRight) {
                // 超过右边界，需要换行
                if (params.bottom > params.pageBottom) {
                    page = params.createNewPage();
                    float h = params.pageTop - params.top;
                    // 将其它行Y值向下移动x
                    for (EPubPageItem it : items) {
                        it.offsetY(h);
                    }
                    // 为前一行添加对齐规则
                    handleAlignment(p, params, items, isLastText);
                    page.addItems(items);
                    items.clear();
                    params.bottom += h;
                    params.top = params.bottom;
                    params.bottom = params.top + 1.6f * textSize;
                } else {
                    // 未超过底部，新行
                    // 为前一行添加对齐规则
                    handleAlignment(p, params, items, isLastText);
                    page.addItems(items);
                    items.clear();
                    params.top = params.bottom;
                    // 为下一个文本块重新计算有效边界
                    params.bottom = params.top + 1.6f * textSize;
                }

                // 重新计算上标、下标
                if (isSup) {
                    // 上标
                    bottom = params.bottom - preTextSize * 0.3f;
                    bottom = bottom - preTextSize * 0.5f;
                    float top = bottom - textSize - preTextSize * 0.1f;

                    if (top < params.top) {
                        // 将前面的字向下移动
                        float h = params.top - top;
                        params.bottom += h;
                        bottom += h;
                        for (EPubPageItem it : items) {
                            it.offsetY(h);
                        }
                    }
                } else {
                    bottom = params.bottom - preTextSize * 0.1f;
                    float top = bottom - textSize - preTextSize * 0.5f - preTextSize * 0.3f;
                    if (top < params.top) {
                        // 将前面的字向下移动
                        float h = params.top - top;
                        params.bottom += h;
                        bottom += h;
                        for (EPubPageItem it : items) {
                            it.offsetY(h);
                        }
                    }
                }

                // 为新的字节准备各项数据
                params.resetX();
                // Both y values passed are the script bottom, and the height comes from the paint
                // rather than from the font metrics used for ordinary text.
                items.add(EPubPageItem.text(e, params.offset, textSize, params.x, bottom, bottom, w, height));
                params.x += w;
            } else {
                items.add(EPubPageItem.text(e, params.offset, textSize, params.x, bottom, bottom, w, height));
                // 调整x位置，为新的字行做准备
                params.x += w;
                Log.d("", "");
            }
            params.offset++;
        }
        return page;
    }

    /**
     * Checks subscript before superscript, and clamps only ordinary text to 0.95–1.5 ×
     * baseFontSize (base 40 gives 38 to 60). Blank text returns early and leaves the first-line
     * flag set, so a later element can still take the indent.
     */
    private EPubPage handlePlainText(HMParagraph p, HMPlainTextElement e, int elementIndex,
                                     Params params,
                                     final TextPaint textPaint, EPubPage page, List<EPubPageItem>
                                             items) {
        // 不包含文本内容
        if (StringUtils.isBlank(e.getText())) {
            return page;
        }

        float textSize = e.getFontSize(this.baseFontSize, this.metrics);
        Logging.d(TAG, "fontSize: " + textSize);
        // The flag is read and then cleared, so later text elements of this paragraph do not see
        // it.
        boolean isFirstLine = params.isFirstLine;
        params.isFirstLine = false;
        if (e.isSub()) {
            // 下标
            page = handleSupSub(p, e, elementIndex, params, textPaint, page, items, textSize, false);
        } else if (e.isSup()) {
            // 上标
            page = handleSupSub(p, e, elementIndex, params, textPaint, page, items, textSize, true);
        } else {
            // 检查最小尺寸
            float minSize = baseFontSize * MIN_FONT_SIZE_PERCENT;
            if (textSize < minSize) {
                textSize = minSize;
            }
            // 检查最大字体尺寸
            float maxSize = baseFontSize * MAX_FLOAT_SIZE_PERCENT;
            if (textSize > maxSize) {
                textSize = maxSize;
            }

            page = handleNormalPlainText(p, e, elementIndex, params, textPaint, page, items, isFirstLine, textSize);
        }
        return page;
    }

    /**
     * 查找一个tagId在所有页中的位置
     *
     * @return x AbsolutePageIndex; y AbsolutePageItemIndex
     */
    public static IntPair findTagIdOffset(List<EPubPage> pages, String tagId) {
        // A linear scan that returns the first item whose element tag id equals tagId, as (page
        // index, item index) in the given list. It returns (-1, -1) when the list is empty, the id
        // is blank or nothing matches. Null or empty pages and items with a blank tag id are
        // skipped but still counted in the indexes.
        if (ListUtils.isEmpty(pages) || StringUtils.isBlank(tagId)) {
            return new IntPair(-1, -1);
        }

        int pageSize = pages.size();
        for (int pageIndex = 0; pageIndex < pageSize; pageIndex++) {
            EPubPage page = pages.get(pageIndex);
            if (page == null || page.isEmpty()) {
                continue;
            }

            List<EPubPageItem> items = page.getItems();
            int itemSize = items.size();
            for (int itemIndex = 0; itemIndex < itemSize; itemIndex++) {
                EPubPageItem item = items.get(itemIndex);
                if (item == null || StringUtils.isBlank(item.element.getTagId())) {
                    continue;
                }
                if (TextUtils.equals(tagId, item.element.getTagId())) {
                    return new IntPair(pageIndex, itemIndex);
                }
            }
        }
        return new IntPair(-1, -1);
    }


    /**
     * 分页
     */
    public List<EPubPage> breakPage(EPubBook book, int spineIndex, List<HMParagraph> paragraphs) {
        // Returns the non-empty pages with textPosition, pageIndex and pageCount filled in; an
        // empty paragraph list gives a new empty list. The finally block logs the elapsed time on
        // every exit.
        long start = System.currentTimeMillis();
        try {
            if (ListUtils.isEmpty(paragraphs)) {
                return new ArrayList<>();
            }

            int pc = paragraphs.size();
            List<EPubPageItem> nowItems;
            // One Params per call holds all layout state. top starts at pageTop, and the first
            // page is created before any element runs.
            Params params = createParams(spineIndex, new ArrayList<EPubPage>());
            params.top = params.pageTop;
            params.resetOffset();

            // A copy of the template paint, changed for each element by setPaintAttr.
            TextPaint tempPaint = new TextPaint(this.mTextPaint);

            EPubPage page = params.createNewPage();
            nowItems = new ArrayList<>();

            HMParagraph p;
            float spaceAfoterF;
            for (int i = 0; i < pc; i++) {
                p = paragraphs.get(i);
                // Null or empty paragraphs take no vertical space; neither their space before nor
                // their space after is applied.
                if (p == null || p.isEmpty()) {
                    continue;
                }

                // 设置当前块的左右边界
                params.applyMP(p.getLeftMP(this.baseFontSize, this.metrics), p.getRightMP(this
                        .baseFontSize, this.metrics));
                // Each paragraph turns the first-line indent back on after applyMP sets its own
                // horizontal bounds, so its margins apply to all of its lines.
                params.isFirstLine = true;
                float fontSize = p.getFontSize(this.baseFontSize, this.metrics);
                // Space before is resolved against the paragraph's font size and added to top.
                // bottom then equals top, an empty line that the handlers grow to fit their
                // content.
                float spaceBefore = p.getSpaceBeforeF(fontSize, this.baseFontSize, this.metrics);
                params.top += spaceBefore;
                params.bottom = params.top;
                List<HMParagraphElement> elements = p.elements;
                if (ListUtils.isNotEmpty(elements)) {
                    params.resetX();
                    int elementSize = elements.size();

                    HMParagraphElement element;
                    for (int j = 0; j < elementSize; j++) {
                        // Each element starts at character offset 0 with no stored widths, so a
                        // run never continues from the previous element's offset.
                        params.resetOffset();
                        params.measureText(null, null);
                        element = elements.get(j);

                        // Elements of any other type are ignored. Each handler returns the page
                        // that is current afterwards, and that replaces page because the handler
                        // may have started a new one.
                        if (element instanceof HMEmptyLineElement) {
                            page = handleEmptyLine(p, (HMEmptyLineElement) element, j, params,
                                    page, nowItems);
                        } else if (element instanceof HMPlainTextElement) {
                            page = handlePlainText(p, (HMPlainTextElement) element, j, params,
                                    tempPaint, page, nowItems);
                        } else if (element instanceof HMImageElement) {
                            page = handleImage(p, (HMImageElement) element, j, params, page,
                                    nowItems);
                        } else if (element instanceof HMHorizontalSpaceElement) {
                            page = handleHSpace((HMHorizontalSpaceElement) element, params, page,
                                    nowItems);
                        }
                    }
                    // Stores the paragraph's last line, aligned as a final line, after moving it
                    // to a new page if it passed pageBottom. top then follows bottom, so the next
                    // paragraph starts below it.
                    if (ListUtils.isNotEmpty(nowItems)) {
                        if (params.bottom > params.pageBottom) {
                            page = params.createNewPage();
                            float h = params.pageTop - params.top;
                            // 将其它行Y值向下移动x
                            for (EPubPageItem item : nowItems) {
                                item.offsetY(h);
                            }
                            // 为段落的最后一行添加对齐规则
                            handleAlignment(p, params, nowItems, true);
                            page.addItems(nowItems);
                            nowItems.clear();
                            params.bottom += h;
                            params.top = params.bottom;
                        } else {
                            // 为段落的最后一行添加对齐规则
                            handleAlignment(p, params, nowItems, true);
                            page.addItems(nowItems);
                            nowItems.clear();
                            params.top = params.bottom;
                        }
                    }
                }

                // 处理间距
                spaceAfoterF = p.getSpaceAfterF(fontSize, this.baseFontSize, this.metrics);
                // Space after is applied only when positive, to both top and bottom. The next
                // paragraph's space before is then added on top of it.
                if (spaceAfoterF > 0) {
                    params.top += spaceAfoterF;
                    params.bottom += spaceAfoterF;
                }
            }

            if (params.pages != null) {
                // Drops null and empty pages, e.g. the first page when the paragraphs produced no
                // items.
                params.pages = ListUtils.filter(params.pages, new ListUtils.Check<EPubPage>() {
                    @Override
                    public boolean check(EPubPage ePubPage, int index) {
                        return ePubPage != null && !ePubPage.isEmpty();
                    }
                });

                // Numbering runs after filtering, so pageIndex has no gaps and pageCount is the
                // final count. textPosition runs across all pages; e.g. pages of 3 and 2 items get
                // 0–2 and 3–4.
                int tPc = params.pages.size();
                int mCurrentItem = 0;
                int pageIndex = 0;
                for (EPubPage pg : params.pages) {
                    if (pg != null && ListUtils.isNotEmpty(pg.getItems())) {
                        for (EPubPageItem it : pg.getItems()) {
                            it.textPosition = mCurrentItem++;
                        }
                    }

                    pg.pageIndex = pageIndex++;
                    pg.pageCount = tPc;
                }
                // 单张图片独占一页时，检查是否为封面图
                EPubPageItem cover = getCoverImageItem(book, spineIndex, tPc, params);
                if (cover != null) {
                    int coverMode = setCoverPageFull(cover);
                    final EPubPage coverPage = params.pages.get(0);
                    coverPage.isCover = true;
                    coverPage.mCoverMode = coverMode;
                }
            }

            // 计算边界
            for (EPubPage eachPage : params.pages) {
                eachPage.initLinkRects();
            }

            return params.pages;
        } finally {
            Logging.d(TAG, "分页耗时：" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Stretches the item over the whole page, with position (0, height) and size width × height,
     * without keeping the bitmap's ratio. The returned mode is always 0.
     */
    private int setCoverPageFull(EPubPageItem item) {
        item.position.set(0f, height);
        item.size.set(width, height);
        return 0;
    }

    /**
     * Copies one edge of src into a bitmap one pixel thick in RGB_565. It takes the top or bottom
     * row when isHorizontal is set and the left or right column otherwise, using the first row or
     * column when isHeader is set. A null source returns null.
     */
    private Bitmap createBitmap(final Bitmap src, final boolean isHorizontal, final boolean
            isHeader) {
        if (src == null) {
            return null;
        }

        final Bitmap dest;
        if (isHorizontal) {
            // 水平框架，需要从左至右，一个一个的截取像素
            final int width = src.getWidth();
            dest = Bitmap.createBitmap(width, 1, Bitmap.Config.RGB_565);
            final int srcY = isHeader ? 0 : src.getHeight() - 1;

            for (int i = 0; i < width; i++) {
                dest.setPixel(i, 0, src.getPixel(i, srcY));
            }
        } else {
            final int hight = src.getHeight();
            dest = Bitmap.createBitmap(1, hight, Bitmap.Config.RGB_565);
            final int srcX = isHeader ? 0 : src.getWidth() - 1;

            for (int i = 0; i < hight; i++) {
                dest.setPixel(0, i, src.getPixel(srcX, i));
            }
        }
        return dest;
    }

    /**
     * Returns the single image item of the only page when this is spine 0 and isCoverImage accepts
     * it; otherwise returns null.
     */
    private EPubPageItem getCoverImageItem(EPubBook book, int spineIndex, int pageCount,
                                           Params params) {
        if (spineIndex != 0 || pageCount != 1) {
            return null;
        }
        // pageCount is 1 here, so index 0 is the only page.
        final EPubPage lastPage = params.pages.get(0);
        if (lastPage.size() != 1) {
            return null;
        }
        EPubPageItem item = lastPage.getItem(0);
        if (item.bitmap == null) {
            return null;
        }
        if (isCoverImage(book, item)) {
            return item;
        }
        return null;
    }

    /**
     * When the book has no cover file, any lone first-page image counts as the cover. Otherwise it
     * must be the same file as the item's image path, as FileUtils.isSameFileSimple judges it.
     */
    private boolean isCoverImage(EPubBook book, EPubPageItem item) {
        File file = book.getCoverImageFile();
        if (file == null) {
            return true;
        }
        return FileUtils.isSameFileSimple(file, new File(item.imageFilePath));
    }

    /**
     * Layout state shared by all handlers within one breakPage call. It holds the page bounds, the
     * current paragraph's horizontal bounds, the current line's top and bottom, the x cursor, the
     * offset and character widths of the current run, and the output page list.
     */
    private static class Params {
        private EPubPageCutter breaker;

        /** 输出：页列表 */
        public List<EPubPage> pages;
        /** 当前章节索引 */
        public int mSpineIndex;

        /** 渲染缓冲区：当前偏移量 */
        public int offset;
        /** 渲染缓冲区：当前文字宽度 */
        public float[] textWidth;
        /** 输出：当前矩形左界 */
        public float pageLeft;
        /** 输出：当前矩形右界 */
        public float pageRight;
        /** 输出：当前页上界 */
        public float pageTop;
        /** 输出：当前页下界 */
        public float pageBottom;

        /** 输出：当前行的上界 */
        public float top;
        /** 输出：当前行底部 */
        public float bottom;
        /** 中间状态：文字行中当前字节的x坐标 */
        public float x;
        /** 中间状态：是否为段落的第一行 */
        public boolean isFirstLine;

        /**
         * Works out the vertical page bounds from the owner's margins and notch; the horizontal
         * bounds wait for applyMP.
         */
        public Params(EPubPageCutter breaker, List<EPubPage> pages) {
            this.breaker = breaker;
            this.pageTop = breaker.tb + breaker.notchHeight;
            this.pageBottom = breaker.height - breaker.tb;
            this.pages = pages;
        }

        public void resetOffset() {
            offset = 0;
        }

        /**
         * Null text clears the stored widths. Otherwise the array holds one width per character as
         * measured with the given paint, so it must be measured again after the paint changes.
         */
        public void measureText(String text, TextPaint textPaint) {
            if (text == null) {
                textWidth = null;
            } else {
                textWidth = new float[text.length()];
                textPaint.getTextWidths(text, textWidth);
            }
        }

        public void resetX() {
            x = pageLeft;
        }

        /**
         * Paragraph margins narrow the page margins on each side; e.g. width 1080, lr 48, left 20,
         * right 0 give pageLeft 68 and pageRight 1032.
         */
        public void applyMP(float left, float right) {
            this.pageLeft = breaker.lr + left;
            this.pageRight = breaker.width - breaker.lr - right;
        }

        /**
         * 得到当前段落所在矩阵的宽度
         */
        public float getWidth() {
            return pageRight - pageLeft;
        }

        /**
         * Usable page height; e.g. height 1920, tb 60, notch 40: pageBottom 1860 − pageTop 100 =
         * 1760.
         */
        public float getHeight() {
            return pageBottom - pageTop;
        }

        /**
         * Every handler uses this form, so an empty last page is reused instead of adding another.
         */
        public EPubPage createNewPage() {
            return createNewPage(true);
        }

        /**
         * With lastIsEmptyInstead set, an empty last page is returned as it is, so back-to-back
         * page breaks do not leave blank pages. Otherwise a new page of the full screen size is
         * added to the list and returned.
         */
        public EPubPage createNewPage(boolean lastIsEmptyInstead) {
            EPubPage page = null;
            if (lastIsEmptyInstead) {
                page = ListUtils.getLastItem(pages);
                if (page != null && page.isEmpty()) {
                    return page;
                }
            }
            page = new EPubPage(breaker.width, breaker.height);
            pages.add(page);
            return page;
        }

    }
}
