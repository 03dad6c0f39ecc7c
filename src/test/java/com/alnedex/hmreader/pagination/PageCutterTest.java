/*
 * Runs PageCutter.cut with a default TextPaint on a PageConfig and checks the TextPage it returns.
 * The paragraphs, in order and without overlap, must cover the text minus its newlines, and the
 * lines must run in order from offset 0 to the last paragraph's end. A second case shows that a
 * right edge of 0 still yields a page.
 */
package com.alnedex.hmreader.pagination;

import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * PageCutter cuts a chapter's text into paragraphs and stacks them onto pages of the configured
 * height.
 */
@RunWith(RobolectricTestRunner.class)
public class PageCutterTest {

    @Test
    public void cutsATextIntoPages() {
        StringBuilder builder = new StringBuilder();
        // Forty paragraphs joined by '\n', with no newline before the first.
        for (int i = 0; i < 40; i++) {
            if (i > 0) {
                builder.append('\n');
            }
            builder.append("第").append(i).append("段，夜色里的河水慢慢流过石桥。");
        }
        String text = builder.toString();
        // The start and end indexes cover the whole text.
        PageConfig config = new PageConfig.Builder()
                .setStartIndex(0).setEndIndex(text.length()).setText(text)
                .setOriginY(0).setLeftMargin(16).setRightEdge(344)
                .setTopPadding(20).setBottomEdge(600)
                .setTextSize(18).setLineGap(6).setParagraphGap(4).setPad(2).setIndent(36)
                .build();

        TextPage page = new PageCutter(new TextPaint(), config, text).cut();

        assertTrue(page.lines.size() > 1);
        StringBuilder joined = new StringBuilder();
        int previousEnd = 0;
        for (Paragraph paragraph : page.paragraphs) {
            // Ends are exclusive, as append(text, start, end) uses them, so a start equal to the
            // previous end is allowed.
            assertTrue(paragraph.start >= previousEnd);
            joined.append(text, paragraph.start, paragraph.end);
            previousEnd = paragraph.end;
        }
        // Newlines belong to no paragraph, so joining every paragraph gives the text without them.
        assertEquals(text.replace("\n", ""), joined.toString());

        assertEquals(0, page.lines.get(0).getStart());
        int lineEnd = 0;
        for (PageLine line : page.lines) {
            assertTrue(line.getStart() >= lineEnd);
            lineEnd = line.getEnd();
            for (LineSegment segment : line.segments) {
                assertTrue(segment.rightX <= config.bottomEdge + 0.5f);
            }
        }
        // The last line ends where the last paragraph ends.
        assertEquals(previousEnd, lineEnd);
    }

    @Test
    public void cutsWhenTheWidthIsNotMeasuredYet() {
        String text = "夜色里的河水";
        PageConfig config = new PageConfig.Builder()
                .setStartIndex(0).setEndIndex(text.length()).setText(text)
                .setOriginY(0).setLeftMargin(16).setRightEdge(0)
                .setTopPadding(20).setBottomEdge(600)
                .setTextSize(18).setLineGap(6).setParagraphGap(4).setPad(2).setIndent(36)
                .build();

        TextPage page = new PageCutter(new TextPaint(), config, text).cut();

        // With a width of 0 each character becomes its own paragraph: six characters give six.
        assertEquals(text.length(), page.paragraphs.size());
    }
}
