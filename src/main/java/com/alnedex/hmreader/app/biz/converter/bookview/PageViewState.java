/*
 * Mutable holder of per-page state with public fields: a renderer, a range and offset, a range
 * list, a ReadingTheme, a BookReadModel and a tap listener. Only selected has an explicit default
 * (false); every other field stays null or zero until it is set.
 */
package com.alnedex.hmreader.app.biz.converter.bookview;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.widget.bookview.PageRenderer;
import com.alnedex.hmreader.app.biz.book.domain.ReadingTheme;
import com.alnedex.hmreader.app.biz.converter.bookview.event.PageTapListener;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;

import java.util.List;

public class PageViewState {
    public PageRenderer renderer;
    public Range range;
    public int offset;
    public ReadingTheme book;
    public boolean selected = false;
    public BookReadModel touchHandler;
    public List<Range> ranges;
    public PageTapListener pageListener;
}
