/*
 * Calls onDoubleTap when both the down and up points of a gesture fall inside a padded copy of
 * rect. It logs rect, the padded area and the event coordinates under the tapdebug tag.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;

public class RectTapEventNode implements BookViewEventNode {

    private RectF rect;
    private PageTapListener listener;
    private PageRenderer renderer;

    public RectTapEventNode(PageRenderer renderer, RectF rect, PageTapListener listener) {
        this.renderer = renderer;
        this.rect = rect;
        // Reads the rect fields here, so a null rect throws NullPointerException at construction.
        Logging.d("tapdebug", "rect  left=  " + rect.left
                + "top = " + rect.top
                + "right" + rect.right
                + "bottom" + rect.bottom
        );
        this.listener = listener;
    }

    @Override
    public boolean handleEvent(MotionEvent downEvent, MotionEvent upEvent) {
        if (rect != null) {
            // enlarge the hit area by the rect's width on every side
            float movePx = rect.width();
            // Height is ignored for padding. A new RectF is built on each event, and rect itself
            // is left unchanged. Example: rect 100,50,120,80 has width 20, giving temp
            // 80,30,140,100.
            RectF temp = new RectF(rect.left - movePx, rect.top - movePx, rect.right + movePx, rect.bottom + movePx);
            Logging.d("tapdebug", "temp  left=  " + temp.left
                    + "top = " + temp.top
                    + "right" + temp.right
                    + "bottom" + temp.bottom
            );
            Logging.d("tapdebug", "downEvent.getX() "
                    + downEvent.getX()
                    + "downEvent.getY()"
                    + downEvent.getY()
                    + "upEvent.getX() "
                    + upEvent.getX()
                    + "upEvent.getY()"
                    + upEvent.getY()
            );
            if (temp.contains(downEvent.getX(), downEvent.getY()) && temp.contains(upEvent.getX(), upEvent.getY())) {
                if (listener != null) {
                    listener.onDoubleTap(renderer);
                    // Unlike the other rect nodes, a hit with a null listener returns false, so
                    // the event is not consumed.
                    return true;
                }
            }
        }
        return false;
    }
}
