/*
 * Page gesture callbacks for single tap, long press and double tap, each told which PageRenderer
 * was hit.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import com.iflytek.lab.widget.bookview.PageRenderer;

public interface PageTapListener {
    void onSingleTap(PageRenderer renderer);

    void onLongPress(PageRenderer renderer);
    void onDoubleTap(PageRenderer renderer);
}
