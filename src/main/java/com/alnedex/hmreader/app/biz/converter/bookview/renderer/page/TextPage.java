package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import com.iflytek.lab.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One laid-out page of a chapter: its text lines, in order.
 */
public class TextPage implements Serializable {
    /**
     * Lines in reading order; getStartOffset takes the first line's start as the page's offset.
     */
    public List<TextLine> lines = new ArrayList<>();

    /**
     * Offset in the chapter of the page's first character, 0 for a page without lines.
     */
    public int getStartOffset() {
        return ListUtils.isEmpty(lines) ? 0 : lines.get(0).start;
    }
}
