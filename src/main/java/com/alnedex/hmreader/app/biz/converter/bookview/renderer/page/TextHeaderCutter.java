/*
 * Splits chapter names into rows for two page types. buildPage wraps a name greedily by character
 * width into plain strings for ChapterNamePage. cutChapterName builds Paragraph rows with
 * per-character x ranges and ends with an ellipsis when the name needs more rows than the
 * orientation allows. It runs layoutChars on each finished row and then layoutLines once to center
 * the whole block vertically, which replaces the vertical positions set while cutting.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.graphics.Paint;
import android.text.TextPaint;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bean.CutChapterNameParams;
import com.alnedex.hmreader.app.biz.converter.bean.HMChapterNameLines;
import com.alnedex.hmreader.pagination.Paragraph;

import java.util.ArrayList;
import java.util.List;

public class TextHeaderCutter {

    private static final String TAG = "HMTextHeaderCutter";
    public static final int sidePadding = CommonUtils.dp2px(HMApp.getApp(), 16); //标题左右边距
    private static final int headerTop = CommonUtils.dp2px(HMApp.getApp(), 120); //标题头部间距

    /**
     * Widths are summed per character; when the next one would exceed the frame width, the text so
     * far becomes a row and the sum restarts at that character's width. For example, a frame width
     * of 100 with characters 40 wide gives rows of two characters. The remainder always becomes
     * the last row, so an empty name yields one empty row, and a null name throws.
     */
    public static ChapterNamePage buildPage(String chapterName, String orgName, String copyright, int width, int height, int topOffset) {
        Paint paint = ReadSettings.getTitlePaint();
        List<String> chapterNames = new ArrayList<>();
        int len = chapterName.length();
        float total = 0;
        int startIndex = 0;
        float frameMargin = ChapterNamePage.frameMargin;
        float padding = ChapterNamePage.linePadding;
        // Available width subtracts frameMargin and linePadding on both sides.
        float frameWidth = width - frameMargin * 2 - padding * 2;
        for (int i = 0; i < len; i++) {
            float width1 = paint.measureText(chapterName, i, i + 1);
            total += width1;
            if (total > frameWidth) {
                String name = chapterName.substring(startIndex, i);
                chapterNames.add(name);
                startIndex = i;
                total = width1;
            }
        }
        String lastName = chapterName.substring(startIndex, chapterName.length());
        chapterNames.add(lastName);
        return new ChapterNamePage(chapterNames, orgName, copyright, topOffset);
    }



    /**
     * Portrait or square pages allow three rows and landscape pages one. Widths are summed from
     * the left edge, and a row breaks when the sum reaches chapterRight or a newline is met.
     */
    public static HMChapterNameLines cutChapterName(TextPaint paint, String chapterName, CutChapterNameParams cutParams) {
        int maxChapterLine = cutParams.mPageWidth <= cutParams.mPageHeight ? 3 : 1;
        float fontSize = paint.getTextSize();
        float lineSpace = fontSize * 0.2f;
        float paragraphSpace = fontSize * 0.2f;
        List<Paragraph> pageLines = new ArrayList<>();
        int chapterRight = cutParams.mPageWidth - sidePadding;
        float chapterLeft = sidePadding;
        // Landscape pages shift the left edge right by the notch height.
        if (cutParams.mPageWidth > cutParams.mPageHeight)
            chapterLeft += cutParams.mNotchHeight;
        float baseLindTop = headerTop;
        float baseLindBottom = baseLindTop + fontSize + lineSpace;

        float baseTop = headerTop;

        float left = 0;
        Paragraph line = new Paragraph(chapterName);
        line.lineIndex = 0;
        line.index = 0;
        line.start = 0;
        line.top = baseTop;
        line.lineTop = line.top - lineSpace;
        line.baseline = headerTop + fontSize;
        line.lineBottom = headerTop + fontSize + lineSpace;
        pageLines.add(line);

        int len = chapterName.length();
        // Newlines get zero width, so they take no space in the break test or in layoutChars.
        float[] charWidthCache = new float[len];
        paint.getTextWidths(chapterName, charWidthCache);
        for (int i = 0; i < len; i++) {
            char c = chapterName.charAt(i);
            if (c == '\n') {
                charWidthCache[i] = 0;
            }
        }
        float curWidth = chapterLeft;
        int curLine = 0;
        for (int i = 0; i < len; i++) {
            float width = charWidthCache[i];
            curWidth += width;
            if (curWidth >= chapterRight || (chapterName.charAt(i) == '\n')) {
                ++curLine;
                // Reaching the row limit ends the cut, and the row's text becomes a prefix of the
                // whole name plus an ellipsis. When the sum passed chapterRight, the character
                // before the overflowing one is dropped as well. For example, in landscape with a
                // limit of one, an overflow at i = 10 keeps the first nine characters.
                if (curLine == maxChapterLine) {
                    //标题显示到最后一行
                    if (curWidth > chapterRight) {
                        String displayText = chapterName.substring(0, i - 1);
                        displayText += "…";
                        line.text = displayText;
                        line.end = i;
                    } else {
                        String displayText = chapterName.substring(0, i);
                        displayText += "…";
                        line.text = displayText;
                        line.end = i + 1;
                    }
                    //其他属性赋值
                    layoutChars(cutParams, line, charWidthCache, chapterRight);
                    //重新布局行
                    layoutLines(cutParams, pageLines, paint, fontSize, lineSpace, paragraphSpace);
                    return new HMChapterNameLines(chapterName, cutParams, pageLines);
                }

                // A normal break closes the row before character i; the new row starts at i, so
                // the character that caused the break opens the next row.
                line.end = i;
                // These vertical values are provisional, because layoutLines overwrites top,
                // lineTop, baseline and lineBottom for every row.
                baseLindTop = baseLindBottom + 2 * lineSpace + paragraphSpace;
                baseLindBottom = baseLindTop + fontSize;
                //其他属性赋值
                layoutChars(cutParams, line, charWidthCache, chapterRight);

                line = new Paragraph(chapterName);
                line.start = i;
                line.lineIndex = curLine;
                line.index = 0;  //不分段
                line.text = chapterName;
                line.lineBottom = baseLindBottom;
                line.baseline = baseLindBottom - lineSpace;
                line.top = baseLindBottom - (lineSpace + fontSize);
                line.lineTop = baseLindBottom - fontSize;
                pageLines.add(line);

                //如果换行了，需要重置宽度
                if (cutParams.mPageWidth < cutParams.mPageHeight) {
                    left = sidePadding + width;
                } else {
                    left = sidePadding + width + cutParams.mNotchHeight;
                }
                curWidth = left;
            }
        }
        // This point is reached only when the row limit was never hit, so the last row runs to the
        // end of the name.
        line.end = chapterName.length();
        //其他属性赋值
        layoutChars(cutParams, line, charWidthCache, chapterRight);
        //重新布局行
        layoutLines(cutParams, pageLines, paint, fontSize, lineSpace, paragraphSpace);
        return new HMChapterNameLines(chapterName, cutParams, pageLines);
    }

    /**
     * Places the row's characters from start to end side by side, starting at the left padding
     * plus the notch in landscape and taking widths from the shared array; a character end past
     * chapterRight is only logged.
     */
    private static void layoutChars(CutChapterNameParams cutParams, Paragraph line, float[] charWidthCache, int chapterRight) {
        int len = line.end - line.start;
        line.charX = new float[len];
        line.charEnds = new float[len];

        float left = sidePadding;  //左右边距
        if (cutParams.mPageWidth > cutParams.mPageHeight) {
            left += cutParams.mNotchHeight; //横屏时加上刘海高度
        }
        for (int i = 0; i < len; i++) {
            //计算每个字符的左右
            line.charX[i] = left;
            float width = charWidthCache[line.start + i];
            line.charEnds[i] = left + width;
            if (line.charEnds[i] > chapterRight) {
                Logging.d(TAG, "ERROR");
            }
            left += width;
        }
    }

    /**
     * Centers the block of rows in a band that starts at mTB (halved in landscape) and ends at a
     * third of height plus notch in portrait, or two fifths in landscape. Example: portrait, mTB
     * 100, height 1800, notch 0, font 40 (spacings 8), two rows: span 600 − 100 = 500, block 2·48
     * + 8 = 104, first top 100 + 198 = 298, second 354; each row gets lineBottom top + 48, lineTop
     * top + 8, baseline top + 40.
     */
    private static void layoutLines(CutChapterNameParams cutParams, List<Paragraph> pageLines, Paint paint, float fontSize, float lineSpace, float paragraphSpace) {
        if (ListUtils.isEmpty(pageLines)) {
            return;
        }
        //计算每个段落的上下，及每行上下坐标
        float startTop = cutParams.mTB;  //标题距离顶部的距离
        if (cutParams.mPageWidth > cutParams.mPageHeight) {
            startTop = startTop / 2;  //横屏时 距离顶部的距离减半
        }
        float startBottom = (isPortrait(cutParams.mPageWidth, cutParams.mPageHeight) ?
                (cutParams.mPageHeight + cutParams.mNotchHeight) / 3 : (cutParams.mPageHeight + cutParams.mNotchHeight) * 2 / 5) - startTop;
        //所有章节名占的高度
        float chapterAllHeight = pageLines.size() * (fontSize + lineSpace) + paragraphSpace * (pageLines.size() - 1);
        //重新计算最上侧起点位置
        float fixLineTop = startTop + (startBottom - chapterAllHeight) / 2;
        int nameSize = pageLines.size();
        for (int i = 0; i < nameSize; i++) {
            Paragraph line = pageLines.get(i);
            line.top = fixLineTop + i * (fontSize + lineSpace + paragraphSpace);
            line.lineBottom = line.top + fontSize + lineSpace;

            line.lineTop = line.top + lineSpace;
            line.baseline = line.lineBottom - lineSpace;
        }
    }

    /**
     * The comparison is strict, so a square page does not count as portrait here.
     */
    private static boolean isPortrait(int pageWidth, int pageHeight) {
        return pageWidth < pageHeight;
    }
}
