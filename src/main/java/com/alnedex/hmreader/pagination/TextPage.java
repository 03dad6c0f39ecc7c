/*
 * Collects the result of one PageCutter run: the rows in text order, the PageLine blocks they are
 * grouped into, the source text and its config. Both lists are created on first add, and
 * lineIndexOf maps a text position to the block holding it.
 */
package com.alnedex.hmreader.pagination;

import java.io.Serializable;
import java.util.ArrayList;

public class TextPage implements Serializable {

    public ArrayList<Paragraph> paragraphs;
    public ArrayList<PageLine> lines;
    // 当前分页的原文
    public final String text;
    public final PageConfig config;
    public float originY;

    /**
     * Package-private; both lists stay null until something is added.
     */
    TextPage(String text, PageConfig config) {
        this.text = text;
        this.config = config;
    }

    // 根据文本索引获取其在文本布局上的行索引
    public int lineIndexOf(int paraStart) {
        // Finds the line starting at or before paraStart whose successor starts after it. Example:
        // with line starts 0, 120, 250, position 130 gives 1 and 300 gives 2; positions before the
        // first line give 0, and a null list or negative position gives -1.
        if (lines == null || paraStart < 0) {
            return -1;
        }

        if (paraStart < lines.get(0).getStart()) {
            return 0;
        }

        final int size = lines.size();
        for (int i = 0; i < size - 1; i++) {
            PageLine curLine = lines.get(i);
            PageLine nextLine = lines.get(i + 1);
            if (paraStart >= curLine.getStart() && paraStart < nextLine.getStart()) {
                return i;
            }
        }

        return size - 1;
    }

    /**
     * Null is ignored.
     */
    public void addParagraph(Paragraph para) {
        if (para == null) {
            return;
        }

        if (paragraphs == null) {
            paragraphs = new ArrayList<>(10);
        }

        paragraphs.add(para);
    }

    public void addLine(PageLine line) {
        if (line == null) {
            return;
        }

        if (lines == null) {
            lines = new ArrayList<>(10);
        }

        lines.add(line);
    }
}
