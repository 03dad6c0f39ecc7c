/*
 * PageTapListener that also takes a whole-page tap; RectDelegateEventNode calls onPageTap.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import com.iflytek.lab.widget.bookview.PageRenderer;

public interface ChapterContent extends PageTapListener {
    void onPageTap(PageRenderer pageRenderer);
}
