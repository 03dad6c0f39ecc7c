/*
 * Holds one chapter's paginated text and its name, and maps a character offset to the page it
 * falls on, treating pages as sorted by increasing start offset.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import android.support.annotation.Keep;

import com.iflytek.lab.util.ListUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

@Keep
public class TextChapterPages implements Serializable {
    /**经过排版计算, 分页过又的文本内容*/
    public List<TextPage> pages;
    /**文本所在章节名称*/
    public String chapterName;

    /** 给定文本偏移量，计算页码
     * @param offset 文本的偏移
     * @return 文本偏移对应的页码
     */
    public int offset2PageIndex(int offset) {
        // A missing or empty page list or a negative offset returns -1 instead of a page index.
        if (ListUtils.isEmpty(this.pages) || offset < 0) {
            return -1;
        }

        TextPage first = this.pages.get(0);
        // Any offset at or before the first page's start maps to page 0.
        if (offset <= first.getStartOffset()) {
            return 0;
        }

        int pageCount = this.pages.size();
        // Linear scan for the page whose start is at most the offset and below the next page's
        // start; with starts 0, 500, 1000, offset 700 returns 1, and offset 1200 matches no pair
        // and falls through to the last index, 2.
        for (int i = 0; i < pageCount - 1; i++) {
            TextPage page = this.pages.get(i);
            TextPage nextPage = this.pages.get(i + 1);
            if (offset >= page.getStartOffset() && offset < nextPage.getStartOffset()) {
                return i;
            }
        }

        return pageCount - 1;
    }

    public int getPagesCount(){
        return ListUtils.size(pages);
    }

    /**
     * Concatenates every page's lines in page order into a new list, which is empty when there are
     * no pages.
     */
    public List<TextLine> allLines(){
        List<TextLine> lines = new LinkedList<>();
        if(ListUtils.isEmpty(pages)){
            return lines;
        }
        for(TextPage textPage: pages){
            lines.addAll(textPage.lines);
        }
        return lines;
    }
}
