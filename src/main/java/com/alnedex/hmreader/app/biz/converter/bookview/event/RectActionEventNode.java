/*
 * Turns a tap inside rect into onSingleTap, comparing only where the down and up events land; a
 * null rect never matches.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;

public class RectActionEventNode implements BookViewEventNode {
    private RectF rect;
    private PageTapListener listener;
    private PageRenderer renderer;

    public RectActionEventNode(PageRenderer renderer, RectF rect, PageTapListener listener) {
        this.rect = rect;
        this.listener = listener;
        this.renderer = renderer;
    }

    @Override
    public boolean handleEvent(MotionEvent downEvent, MotionEvent upEvent) {
        if (rect != null) {
            // RectF.contains is half-open and an empty rect holds no point, so a point on the
            // right or bottom edge misses.
            if (rect.contains(downEvent.getX(), downEvent.getY()) && rect.contains(upEvent.getX(), upEvent.getY())) {
                if (listener != null) {
                    listener.onSingleTap(renderer);
                }
                // A hit is consumed even with no listener, so the event is swallowed without any
                // callback.
                return true;
            }
        }
        return false;
    }
}
