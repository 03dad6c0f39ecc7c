/*
 * Pairs a chapter name, and the CutChapterNameParams it was laid out with, with the resulting
 * Paragraph lines; the static helpers let callers test for content without doing their own null
 * check.
 */
package com.alnedex.hmreader.app.biz.converter.bean;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.pagination.Paragraph;

import java.util.List;

public class HMChapterNameLines {

    public final String mChapterName;
    public final CutChapterNameParams mParams;

    public final List<Paragraph> mLines;


    public HMChapterNameLines(String chapterName, CutChapterNameParams params, List<Paragraph> lines) {
        mChapterName = chapterName;
        mParams = params;
        mLines = lines;
    }


    /**
     * Returns true both for a null holder and for one whose line list ListUtils reports as empty;
     * mChapterName and mParams play no part.
     */
    public static final boolean isEmpty(HMChapterNameLines chapterNameLines) {
        return null == chapterNameLines || ListUtils.isEmpty(chapterNameLines.mLines);
    }


    public static final boolean isNotEmpty(HMChapterNameLines chapterNameLines) {
        return !isEmpty(chapterNameLines);
    }
}
