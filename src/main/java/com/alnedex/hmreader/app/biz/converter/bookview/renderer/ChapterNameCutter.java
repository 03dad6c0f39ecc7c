/*
 * Builds the PageConfig that lays out a chapter-name page from a paint, the text and the content
 * size. Both public cut methods feed doCutChapterName. It takes an inset from getTopInset and pads
 * the area from ReadSettings. It then places the first baseline at a fraction of the height and
 * copies the text metrics into the builder. getTopInset can shrink the passed Size in place, so
 * width and height must be read from that Size only after calling it.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer;

import android.os.Build;
import android.text.TextPaint;

import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.bean.Size;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ScreenCompat;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bean.CutChapterNameParams;
import com.alnedex.hmreader.pagination.PageConfig;

// 章节名称断页
public class ChapterNameCutter {

    /**
     * Forces a portrait layout before cutting: a 1920x1080 area is passed on as width 1080 and
     * height 1920, and the sorted flag selects the portrait vertical padding.
     */
    public static PageConfig cutChapterNameSorted(TextPaint paint, String text, int contentWidth, int contentHeight) {
        // 按竖屏处理：宽取较小值，高取较大值
        int width = Math.min(contentWidth, contentHeight);
        int height = Math.max(contentWidth, contentHeight);
        return doCutChapterName(paint, text, width, height, true);
    }

    /**
     * Keeps the size as given, so the vertical padding follows the real orientation.
     */
    public static PageConfig cutChapterNameUnsorted(TextPaint paint, String text, int width, int height) {
        return doCutChapterName(paint, text, width, height, false);
    }

    /**
     * Runs the same inset adjustment as a cut, then packs the possibly reduced size, the inset and
     * the matching vertical padding into one params object.
     */
    public static CutChapterNameParams createCutParams(int width, int height) {
        Size size = new Size(width, height);
        int inset = getTopInset(size);

        ReadSettings.PageConfig pageConfig = ReadSettings.getPageConfig();
        float verticalPadding = pageConfig.getVerticalPaddingFor(size.width, size.height);
        return new CutChapterNameParams(size.width, size.height, inset, verticalPadding);
    }

    private static PageConfig doCutChapterName(TextPaint paint, String text, int contentWidth, int contentHeight, boolean isSorted) {
        Size size = new Size(contentWidth, contentHeight);
        float textSize = paint.getTextSize();
        // The inset serves both as the page break mode and as extra padding; this call must come
        // before size is read, because it can reduce size.width or size.height.
        int pageBreakMode = getTopInset(size);

        PageConfig.Builder builder = new PageConfig.Builder();
        // Start and end index hold the page width and height; the text page builder later passes
        // them back to getVerticalPaddingFor.
        builder.setStartIndex(size.width)
            .setEndIndex(size.height);

        int verticalPadding = pageBreakMode;
        int width = size.width;
        int height = size.height;

        float topPadding = 0;
        if (isSorted) {
            topPadding = ReadSettings.getPageConfig().getPortraitVerticalPadding();
        } else {
            topPadding = ReadSettings.getPageConfig().getVerticalPaddingFor(size.width, size.height);
        }

        float horizontalPadding = ReadSettings.getPageConfig().horizontalPadding;
        // The right and bottom edges are taken before the inset is added, so the inset only shifts
        // the left or top side.
        float rightEdge = width - horizontalPadding;
        float bottomEdge = height - topPadding;

        // A landscape page puts the inset on the left margin; a square or portrait page puts it on
        // the top padding.
        if (width > height) {
            horizontalPadding += verticalPadding;
        } else {
            topPadding += verticalPadding;
        }

        // Portrait uses a third of height plus inset, landscape two fifths of height, both with
        // integer division, then subtracts top padding and one text size. Example: height 1920,
        // inset 0, top padding 60, text size 48 gives 640 - 60 - 48 = 532. Width equal to height
        // takes the two-fifths branch.
        float baseY = ((width < height) ? ((height + verticalPadding) / 3 - topPadding) : (height * 2 / 5 - topPadding)) - textSize;
        builder.setOriginY(baseY);

        builder.setLeftMargin(horizontalPadding)
            .setRightEdge(rightEdge)
            .setTopPadding(topPadding)
            .setBottomEdge(bottomEdge);

        ReadSettings.TextLayoutMetrics layout = ReadSettings.buildLayout(textSize);
        builder.setParagraphGap(layout.margin).setLineGap(layout.textWidth);
        builder.setPad(layout.padding);
        // The indent is twice the width of one full-width character as measured by this paint.
        builder.setIndent(paint.measureText("汉") * 2);
        builder.setTextSize(textSize);
        builder.setPageBreakMode(pageBreakMode);
        builder.setText(text);
        return builder.build();
    }

    /**
     * Returns a notch height from the vendor-specific ScreenCompat checks, or 0. For one device
     * model it returns 0 and instead subtracts 32dp from the caller's Size, from height in
     * portrait and from width otherwise.
     */
    private static int getTopInset(Size size) {
        int inset = 0;
        int width = size.width;
        int height = size.height;

        HMApp app = HMApp.getApp();

        // vivo X21A：按屏幕方向从高或宽中扣除 32dp
        if ("vivo X21A".equals(Build.MODEL)) {
            if (width < height) {
                size.height -= CommonUtils.dp2px(app, 32);
            } else {
                size.width -= CommonUtils.dp2px(app, 32);
            }
        } else if (ScreenCompat.hasNotchInScreenForHuawei(app)) {
            inset = ScreenCompat.getNotchHeightForHuawei(app);
        } else if (ScreenCompat.hasNotchOppo(app) == Boolean3.TRUE) {
            IntPair notch = ScreenCompat.getNotchSizeOppo(app);
            if (notch != null) {
                // The second value of the notch pair is taken as its height; a null pair leaves
                // the inset at 0.
                inset = notch.second.intValue();
            }
        }
        return inset;
    }
}
