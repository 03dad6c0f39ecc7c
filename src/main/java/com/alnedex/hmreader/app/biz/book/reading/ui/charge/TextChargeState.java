/*
 * A charge state for online text chapters. It carries the chapter and an optional buy request, and
 * copies the chapter's VIP book type onto the book as a string.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.charge;

import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BuyChapterRequest;

public class TextChargeState extends BookChargeState {

    public final TextChapter chapter;
    public final BuyChapterRequest chapterExtra;

    public TextChargeState(TextChapter chapter) {
        // For callers that have no buy request; chapterExtra stays null.
        this(chapter, null);
    }

    public TextChargeState(TextChapter chapter, BuyChapterRequest chapterExtra) {
        this.chapter = chapter;
        this.chapterExtra = chapterExtra;
    }

    @Override
    public void applyVipBookType() {
        // book must already be set; a null chapter keeps the book's existing VIP type.
        if (chapter != null) {
            book.vipBookType = String.valueOf(chapter.vipBookType);
        }
    }
}
