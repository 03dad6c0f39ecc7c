/*
 * Forwards a tap inside rect to ChapterContent.onPageTap, with both the down and up points
 * required inside.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;

public class RectDelegateEventNode implements BookViewEventNode {
    private PageRenderer renderer;
    private RectF rect;
    private ChapterContent listener;

    public RectDelegateEventNode(PageRenderer renderer, RectF rect, ChapterContent listener) {
        this.renderer = renderer;
        this.rect = rect;
        this.listener = listener;
    }

    @Override
    public boolean handleEvent(MotionEvent e1, MotionEvent e2) {
        // The listener is checked before the hit test, so with a null listener nothing is
        // consumed; RectActionEventNode, by contrast, consumes hits that have no listener.
        if (listener != null) {
            if (rect != null) {
                if (rect.contains(e1.getX(), e1.getY()) && rect.contains(e2.getX(), e2.getY())) {
                    listener.onPageTap(renderer);
                    return true;
                }
            }
        }
        return false;
    }
}
