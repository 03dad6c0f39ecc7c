/*
 * Breaks a string into rows of characters with exact x positions, then groups those rows into
 * PageLine blocks of fixed height. cut first runs splitParagraphs, which measures every character
 * with the paint, wraps at the right edge while keeping closing punctuation off row starts and
 * opening quotes off row ends, justifies wrapped rows and numbers them. layoutLines then stacks
 * the rows into PageLines and spreads each full one down to the bottom edge. All results go into
 * the single TextPage made in the constructor, and pendingSpace carries the indent from one row to
 * the next.
 */
package com.alnedex.hmreader.pagination;

import android.text.TextPaint;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PageCutter {
    /**
     * Characters that may not begin a row; when one overflows, the wrap point moves back so it
     * stays with the text before it.
     */
    private static final String STOPPER = ")）>》]】}!！.。”;；:：,，?？、|………";
    /**
     * Opening quote characters; one that would end a row is moved down to the next row.
     */
    private static final String ENCLOSE = "“‘\"'";

    private final PageConfig config;
    private final TextPaint paint;
    private final String text;
    private final TextPage page;

    /**
     * Indent for the row being built: config.indent for a natural paragraph's first row, 0 for
     * rows produced by wrapping.
     */
    private float pendingSpace;

    /**
     * The caller's paint is changed in place and keeps this text size afterwards.
     */
    public PageCutter(TextPaint paint, PageConfig config, String text) {
        this.paint = paint;
        this.paint.setTextSize(config.textSize);

        this.config = config;

        this.text = text;
        // Created once here; splitParagraphs and layoutLines only append to it, so a second cut
        // call adds another set of rows and lines to the same page.
        this.page = new TextPage(text, config);
    }

    public TextPage cut() {
        return cut(true);
    }

    public TextPage cut(boolean layoutPage) {
        // When StringUtils.isBlank reports the text blank, no page is built and null is returned.
        if (StringUtils.isBlank(text)) {
            return null;
        }

        long start = System.currentTimeMillis();

        // 划分段
        splitParagraphs();

        // With layoutPage false only rows are built and page.lines stays null.
        if (layoutPage) {
            layoutLines();
        }

        Logging.d("HMTextPageCutter", "breakStream[layoutPage=" + layoutPage + "]耗时：" + (System.currentTimeMillis() - start));

        return page;
    }

    private void layoutLines() {
        if (page == null || ListUtils.isEmpty(page.paragraphs)) {
            return;
        }

        List<Paragraph> paras = page.paragraphs;
        final int size = paras.size();

        PageLine pageLine = createLine(config.originY);
        page.addLine(pageLine);

        // PageLine n covers absolute positions from n * lineY onward; scrollY below is that start.
        final float lineY = config.bottomEdge - config.topPadding; // 每一行的高度
        LineSegment lastSeg = null;
        float offset = 0;
        for (int i = 0; i < size; i++) {
            // 当前的段索引到的行索引
            int curIndex = page.lines.size() - 1;
            // 本行的偏移量
            float scrollY = curIndex * lineY;
            // 当前的段
            Paragraph para = paras.get(i);
            // 当前段在本行上的底部位置
            final float maxContentHeight = para.lineBottom + config.topPadding - scrollY;

            // The row would cross bottomEdge here, so a new PageLine begins and offset becomes
            // scrollY - para.lineTop, putting this row's lineTop at topPadding; later rows keep
            // that offset. Example: topPadding 20 and bottomEdge 820 give lineY 800; a row with
            // lineTop 790 and lineBottom 830 on PageLine 0 gives 850 > 820, so PageLine 1 (scrollY
            // 800) starts with offset 10 and the row's lineTop lands at 20 + 790 - 800 + 10 = 20.
            if (maxContentHeight + offset > config.bottomEdge) {
                // 开始新的一行
                pageLine = createLine(0);
                page.addLine(pageLine);

                curIndex = page.lines.size() - 1;
                scrollY = curIndex * lineY;
                // 当前段在新行上的起始位置
                final float newLineFrom = config.topPadding + para.lineTop - scrollY;
                offset = config.topPadding - newLineFrom;
            }

            LineSegment newSeg = new LineSegment();
            newSeg.lineIndex = curIndex;
            newSeg.paragraph = para;
            // Back link from the row, so each row knows the one segment that places it.
            para.segment = newSeg;
            // These fields receive vertical values: the row's top, baseline, lineTop and
            // lineBottom, each moved into this PageLine's space by adding topPadding, subtracting
            // scrollY and adding offset.
            newSeg.startX = config.topPadding + para.top - scrollY + offset;
            newSeg.baseline = config.topPadding + para.baseline - scrollY + offset;
            newSeg.endX = config.topPadding + para.lineTop - scrollY + offset;
            newSeg.rightX = config.topPadding + para.lineBottom - scrollY + offset;
            newSeg.line = pageLine;
            pageLine.addSegment(newSeg);

            lastSeg = newSeg;
        }

        if (ListUtils.isNotEmpty(page.lines)) {
            final int lineCount = page.lines.size();
            // Second pass, once every PageLine exists: each gets its position and the total count,
            // and each segment gets its line index and its place within the line.
            for (int i = 0; i < lineCount; i++) {
                PageLine line = page.lines.get(i);
                // 标记行号
                line.index = i;
                line.count = lineCount;

                List<LineSegment> lineSegs =  line.segments;
                final int segCount = ListUtils.size(lineSegs);
                for (int j = 0; j < segCount; j++) {
                    LineSegment seg = line.segments.get(j);
                    // 标记段索引到的行索引
                    seg.lineIndex = i;
                    // 段基于行的索引
                    seg.charIndex = j;
                }

                // 对齐文字
                if (i < lineCount - 1) {
                    // The last PageLine is skipped, so its rows keep their natural spacing.
                    justifyLine(line);
                }
            }
        }
    }

    /**
     * The first segment stays put and segment i moves down by i * space, so the last segment's
     * rightX ends exactly at bottomEdge. Example: three segments, last rightX 780, bottomEdge 820
     * give space 20; the second moves 20 and the third 40. With one segment size - 1 is 0, but the
     * loop body does not run, so no shift is applied.
     */
    private void justifyLine(PageLine pageLine) {
        List<LineSegment> segments = pageLine.segments;
        if (ListUtils.isEmpty(segments)) {
            return;
        }

        int size = ListUtils.size(segments);
        LineSegment lastSeg = segments.get(size - 1);
        // 将剩余空间平均分到各段之间
        float space =  (config.bottomEdge - lastSeg.rightX) / (size - 1);
        for (int i = 1; i < size; i++) {
            float totalOffset = space * i;
            LineSegment seg = segments.get(i);
            seg.baseline = seg.baseline + totalOffset;
            seg.rightX = seg.rightX + totalOffset;
            seg.startX = seg.startX + totalOffset;
            seg.endX = seg.endX + totalOffset;
        }
    }

    /**
     * Copies leftMargin, rightEdge, topPadding and bottomEdge into left, top, right and bottom in
     * that order; lineOffset is originY for the first line and 0 for the rest.
     */
    private PageLine createLine(float lineOffset) {
        PageLine line = new PageLine(config);
        line.left = config.leftMargin;
        line.top = config.rightEdge;
        line.right = config.topPadding;
        line.bottom = config.bottomEdge;
        line.lineTop = lineOffset;

        return line;
    }

    /**
     * 划分段
     */
    private void splitParagraphs() {
        final TextPaint paint = this.paint;

        page.originY = config.originY;

        // 一行的可用宽度
        final float right = config.rightEdge - config.leftMargin;
        // 当前行的基线绝对位置
        float baseline = config.originY + config.topPadding;
        // 当前行已填充到的位置
        float filledX = config.leftMargin + config.indent;

        // 段开始字符偏移量
        int offset = 0;

        final int textSize = text.length();
        pendingSpace = config.indent;
        float[] chWidths = new float[textSize];
        // Every character is measured once up front; later steps index chWidths by absolute text
        // position.
        paint.getTextWidths(text, chWidths);
        // The first row is built here rather than by startParagraph, so its newParagraph flag
        // stays false.
        Paragraph para = new Paragraph(text);
        para.start = offset;
        para.baseline = baseline;
        para.top = baseline - config.textSize;
        para.lineTop = para.top - config.pad / 2;
        para.lineBottom = (config.pad * 3 / 2) + baseline;
        // 添加第一段
        page.addParagraph(para);
        boolean isFirstSeg = true; // 处于自然段的开头
        boolean newParagraph = true; // 上一个字符不是换行
        int i = 0;
        while (i < textSize) {
            char c = text.charAt(i);
            // A break is skipped and only marks that the next visible character starts a natural
            // paragraph, so blank lines add no rows.
            if (isLineBreak(c)) {
                // 连续换行时只在第一个换行处结束当前段
                if (newParagraph) {
                    para.end = i;
                }

                newParagraph = false;
                isFirstSeg = true;
                i++;
                continue;
            } else if (isFirstSeg && isSpace(c)) {
                // Spaces right after a break are skipped so the next row starts at the first other
                // character; at the very start of the text they are skipped too but stay inside
                // the first row, which starts at 0.
                i++;
                continue;
            }

            // First visible character after a break: the finished row is positioned without
            // justification using its pending indent, and a new row flagged as a natural paragraph
            // starts at i. The i != 0 check keeps the text's first character in the row made
            // before the loop.
            if (isFirstSeg && i != 0) {
                positionChars(chWidths, para, right, pendingSpace, false);
                pendingSpace = config.indent;

                // 新自然段从缩进处开始
                filledX = (int) (config.leftMargin + config.indent);

                // A new natural paragraph steps the baseline by textSize + lineGap + 2 * pad; a
                // wrapped row uses paragraphGap instead of lineGap.
                baseline = baseline + (config.textSize + config.lineGap + 2 * config.pad);
                para = new Paragraph(text);
                baseline = startParagraph(i, baseline, para, true);
            }

            // 当前行已经填充的长度
            filledX += chWidths[i];
            // 文字填充长度大于一行的最大可用长度，则换行
            if (filledX > config.rightEdge && i > para.start) {
                char preChar = text.charAt(i);
                char pre2Char = text.charAt(i - 1);
                // Plain wrap: the overflowing character is not in STOPPER and the one before it is
                // not an opening quote, so the row simply ends before i.
                if (!StringUtils.containsChar(STOPPER, preChar)
                        && !StringUtils.containsChar(ENCLOSE, pre2Char)) {
                    para.end = i;
                    positionChars(chWidths, para, right, pendingSpace, true);
                    pendingSpace = 0;

                    baseline = baseline + (config.paragraphGap + config.textSize + 2 * config.pad);
                    para = new Paragraph(text);
                    baseline = startParagraph(i, baseline, para, false);
                    filledX = config.leftMargin;
                } else {
                    // backCount is how many characters move down with the overflow. Example: if
                    // text[20] is '。' and text[19] is not in STOPPER, the loop runs once,
                    // backCount is 1, the row ends at 19 and the next row starts with text[19]
                    // then the '。'. A run of closing marks moves back one more each, stopping once
                    // backCount reaches 4.
                    int backCount = 0;
                    if (StringUtils.containsChar(ENCLOSE, pre2Char)) {
                        // 前一文字为引号，则将该引号放到下一行
                        backCount = 1;
                    } else {
                        // 越界文字为标点时向前回退，避免标点出现在行首
                        while (StringUtils.containsChar(STOPPER, preChar) && backCount <= 3) {
                            backCount++;
                            preChar = text.charAt(i - backCount);
                        }
                    }
                    // Moving back would leave the row empty, so nothing moves and the row breaks
                    // at i, letting the punctuation or quote start the next row.
                    if (i - backCount <= para.start) {
                        backCount = 0;
                    }

                    // 当前段
                    para.end = i - backCount;
                    positionChars(chWidths, para, right, pendingSpace, true);
                    pendingSpace = 0;

                    // 换行
                    baseline = baseline + (config.paragraphGap + config.textSize + 2 * config.pad);
                    para = new Paragraph(text);
                    baseline = startParagraph(i - backCount, baseline, para, false);
                    filledX = config.leftMargin;

                    // 回退索引
                    if (backCount != 0) {
                        // Sets i to one before the new start, so that char is added to filledX
                        // again, along with the ones moved down.
                        i = i - (backCount + 1);
                    }
                }
            } else {
                // Only a character that caused no wrap advances i; after a wrap the loop revisits
                // the character that now starts the next row, adding its width there.
                i++;
            }
            // Any visible character clears both flags, so the next break ends the row and
            // following spaces are kept as text.
            newParagraph = true;
            isFirstSeg = false;
        }

        // 收尾段
        para.end = text.length();
        // The last row runs to the end of the text and is not justified.
        positionChars(chWidths, para, right, pendingSpace, false);

        numberLines();
    }

    /**
     * Gives each row its index in the page, a row counter and a natural-paragraph counter. The
     * counters reset after numbering a row whose newParagraph is true, so that row keeps the
     * previous values: rows A, B, C with C starting a natural paragraph, then D, get lineIndex 0,
     * 1, 2, 0 and pageIndex 0, 0, 0, 1.
     */
    private void numberLines() {
        if (page == null || ListUtils.isEmpty(page.paragraphs)) {
            return;
        }

        ArrayList<Paragraph> paras = page.paragraphs;
        final int size = paras.size();
        int pageIndex = 0; // 第几个自然段
        int lineIndex = 0; // 第几行
        for (int i = 0; i < size; i++) {
            Paragraph para = paras.get(i);
            para.lineIndex = lineIndex++;
            para.pageIndex = pageIndex;
            para.index = i;
            if (para.newParagraph && i > 0) {
                lineIndex = 0;
                pageIndex++;
            }
        }
    }

    /**
     * @param justify 是否两端对齐
     */
    private void positionChars(float[] widths, Paragraph para, float right,
                               float indent, boolean justify) {
        float space = 0;
        final int count = para.end - para.start ;
        // Both arrays count from 0 at the row's first character, that is relative to para.start.
        para.charX = new float[count];
        para.charEnds = new float[count];
        // 行宽
        final float lineLength = right;
        float sum = 0;

        // get total words width
        for (int i = para.start; i < para.end; i++) {
            sum += widths[i];
        }

        // space is the extra gap added after each character so the row fills the line. Example:
        // leftMargin 10, indent 0, right 100 and three characters 20 wide give space (100 - 60) /
        // 2 = 20, charX 10, 50, 90 and charEnds 50, 90, 130; the last glyph ends at 110 =
        // leftMargin + right, and each charEnds value includes the gap after it.
        if (justify) {
            // while first line , the space of two words may shrink when indent set.
            space = (lineLength - sum - indent) / (count - 1);
        }

        // update position array of word include indent
        float start = indent + config.leftMargin;

        for (int k = 0; k < count; k++) {
            float w = widths[k + para.start];
            para.charX[k] = start;
            start += w + space;
            para.charEnds[k] = start;
        }
    }

    /**
     * Builds the row's box from its baseline: top is textSize above it, lineTop a further pad / 2
     * above, lineBottom 1.5 * pad below; baseline is returned unchanged. The row is appended to
     * the page here, so rows stay in text order.
     */
    private float startParagraph(int offset, float baseline, Paragraph para, boolean newPara) {
        para.newParagraph = newPara; // 是否新自然段
        para.baseline = baseline;

        para.top = baseline - config.textSize;
        para.lineTop = para.top - config.pad / 2;
        para.lineBottom = (config.pad * 3 / 2) + baseline;
        para.start = offset;

        page.addParagraph(para);
        return baseline;
    }

    /**
     * Both '\r' and '\n' count, so a "\r\n" pair is a run of two breaks and ends the row only
     * once.
     */
    private static boolean isLineBreak(char c) {
        return c == '\n' || c == '\r';
    }

    /**
     * Only the ASCII space counts; tabs and other blanks are laid out as text.
     */
    private static boolean isSpace(char c) {
        return c == ' ';
    }
}
