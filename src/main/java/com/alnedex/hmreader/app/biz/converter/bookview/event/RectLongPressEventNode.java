/*
 * Same hit test as RectActionEventNode, but calls onLongPress; only the positions of the two
 * events are compared, not their timing.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;

public class RectLongPressEventNode implements BookViewEventNode {

    private RectF rect;
    private PageTapListener listener;
    private PageRenderer renderer;

    public RectLongPressEventNode(PageRenderer renderer, RectF rect, PageTapListener listener) {
        this.rect = rect;
        this.listener = listener;
        this.renderer = renderer;
    }

    @Override
    public boolean handleEvent(MotionEvent downEvent, MotionEvent upEvent) {
        if (rect != null) {
            if (rect.contains(downEvent.getX(), downEvent.getY()) && rect.contains(upEvent.getX(), upEvent.getY())) {
                if (listener != null) {
                    listener.onLongPress(renderer);
                }
                // A hit returns true even when listener is null, swallowing the event with no
                // callback; a null rect never matches.
                return true;
            }
        }
        return false;
    }
}
