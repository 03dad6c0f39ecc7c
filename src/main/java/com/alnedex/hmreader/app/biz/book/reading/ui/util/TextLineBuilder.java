/*
 * Splits chapter text into paragraph entries, each tagged with a chapter index, for the
 * text-stream view. Both public paths do the same layout steps. They create a fresh reader text
 * paint, scale the given size and read the screen size from ReadSettings. They then get a layout
 * config from ChapterNameCutter with no chapter name and cut the text with PageCutter. Each
 * resulting Paragraph is wrapped together with its chapter index. buildChapterLines joins these
 * results across several chapters, while buildTextLines handles one chapter whose index and size
 * the caller supplies.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.util;

import android.text.TextPaint;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.HMTextStreamLineWrapper;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.ChapterNameCutter;
import com.alnedex.hmreader.pagination.PageCutter;
import com.alnedex.hmreader.pagination.Paragraph;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节内容分行算法
 */
public class TextLineBuilder {

    /**
     * Blank chapters are skipped. The first non-blank chapter that yields no paragraphs makes the
     * whole call return null, discarding what was gathered. Example: for chapters [blank, 10
     * paragraphs, 0 paragraphs], the result is null and not 10 lines.
     */
    public static List<HMTextStreamLineWrapper> buildChapterLines(List<IChapter> chapters) {
        List<HMTextStreamLineWrapper> lines = new ArrayList<>();
        // A fixed size, passed through toScaledPixels, is used here instead of the reader's
        // current text size.
        int textSize = 36;
        for (IChapter chapterContent : chapters) {
            if (StringUtils.isBlank(chapterContent.getContent())) {
                continue;
            }
            List<HMTextStreamLineWrapper> temp = buildLinesForChapter(chapterContent, textSize);
            if (ListUtils.isEmpty(temp)) {
                lines = null;
                break;
            }
            lines.addAll(temp);
        }
        return lines;
    }

    /**
     * Takes its chapter index from the chapter's own info. An empty cut gives an empty list, which
     * buildChapterLines treats as failure.
     */
    private static List<HMTextStreamLineWrapper> buildLinesForChapter(IChapter chapterContent, int textSize) {
        TextPaint paint = ReadSettings.createTextPaint();
        paint.setTextSize(ReadSettings.toScaledPixels(textSize));
        ReadSettings.PageConfig pageConfig = ReadSettings.getPageConfig();
        int screenW = pageConfig.screenWidth;
        int screenH = pageConfig.screenHeight;

        com.alnedex.hmreader.pagination.PageConfig config =
                ChapterNameCutter.cutChapterNameSorted(paint, null, screenW, screenH);

        PageCutter pageCutter = new PageCutter(paint, config, chapterContent.getContent());

        List<HMTextStreamLineWrapper> lines;

        List<Paragraph> textLines = pageCutter.cut(false).paragraphs;
        if (ListUtils.isNotEmpty(textLines)) {
            lines = new ArrayList<>(textLines.size());
            for (Paragraph line : textLines) {
                HMTextStreamLineWrapper wrapper = new HMTextStreamLineWrapper();
                wrapper.mLine = line;
                // Every wrapper from one chapter gets the same index, read once per paragraph from
                // the chapter info.
                wrapper.mChapterIndex = chapterContent.getChapterInfo().getChapterIndex(0);

                lines.add(wrapper);
            }
        } else {
            lines = new ArrayList<>();
        }

        return lines;
    }

    /**
     * Same pipeline as buildLinesForChapter, but with a caller-supplied index, text and size. An
     * empty cut returns an empty list here and never null.
     */
    public static List<HMTextStreamLineWrapper> buildTextLines(int chapterIndex, String chapterContent, int textSize) {
        TextPaint paint = ReadSettings.createTextPaint();
        paint.setTextSize(ReadSettings.toScaledPixels(textSize));
        ReadSettings.PageConfig pageConfig = ReadSettings.getPageConfig();
        int screenW = pageConfig.screenWidth;
        int screenH = pageConfig.screenHeight;

        com.alnedex.hmreader.pagination.PageConfig config =
                ChapterNameCutter.cutChapterNameSorted(paint, null, screenW, screenH);

        PageCutter pageCutter = new PageCutter(paint, config, chapterContent);

        List<HMTextStreamLineWrapper> lines;

        List<Paragraph> textLines = pageCutter.cut(false).paragraphs;
        if (ListUtils.isNotEmpty(textLines)) {
            lines = new ArrayList<>(textLines.size());
            for (Paragraph line : textLines) {
                HMTextStreamLineWrapper wrapper = new HMTextStreamLineWrapper();
                wrapper.mLine = line;
                wrapper.mChapterIndex = chapterIndex;

                lines.add(wrapper);
            }
        } else {
            lines = new ArrayList<>();
        }

        return lines;
    }
}
