/*
 * Consumes a tap in the middle third of the book view. When both the down event and the current
 * event fall in that band, and the finger moved no more than BookView.slop on either axis, it
 * notifies the menu listener if one is set and reports the event as consumed.
 */
package com.iflytek.lab.widget.bookview;

import android.graphics.PointF;
import android.view.MotionEvent;

public class PopupMenuEventNode implements BookViewEventNode {
    private static final int POS_LEFT = 1;
    private static final int POS_MIDDLE = 2;
    private static final int POS_RIGHT = 3;
    private final BookView bookView;
    private int directMode = 1;
    private BookView.IOnPopupMenuListener menuListener;

    public PopupMenuEventNode(BookView bookView) {
        this.bookView = bookView;
    }

    public PopupMenuEventNode setDirectMode(int directMode) {
        this.directMode = directMode;
        return PopupMenuEventNode.this;
    }

    public void setMenuListener(BookView.IOnPopupMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private int getEventPos(MotionEvent event) {
        int w = bookView.getWidth();
        float x = event.getX();
        // Splits the width into thirds using integer division. E.g. a width of 1080 puts x below
        // 360 on the left, x above 720 on the right, and 360 to 720 inclusive in the middle.
        return x < w / 3 ? POS_LEFT : ((x > w * 2 / 3) ? POS_RIGHT : POS_MIDDLE);
    }

    private PointF calcMoveDistance(MotionEvent event1, MotionEvent event2) {
        PointF distance = new PointF();
        distance.x = event1.getX() - event2.getX();
        distance.y = event1.getY() - event2.getY();
        return distance;
    }

    @Override
    public boolean handleEvent(MotionEvent event, MotionEvent downEvent) {
        boolean consume = false;
        int downPos = getEventPos(downEvent);
        int upPos = getEventPos(event);
        PointF distance = calcMoveDistance(event, downEvent);
        if (downPos == POS_MIDDLE
                && upPos == POS_MIDDLE
                && Math.abs(distance.x) <= BookView.slop
                && Math.abs(distance.y) <= BookView.slop) {
            if (menuListener != null) {
                menuListener.onPopupBookViewMenu();
            }
            // The tap is consumed even when no listener is set, so later handlers in a chain never
            // see it.
            consume = true;
        }
        return consume;
    }
}
