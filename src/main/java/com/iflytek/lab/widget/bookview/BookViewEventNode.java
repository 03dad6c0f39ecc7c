/*
 * Touch handler contract: gets an event and its down event; returning true consumes it.
 */
package com.iflytek.lab.widget.bookview;

import android.view.MotionEvent;

public interface BookViewEventNode {
    boolean handleEvent(MotionEvent event, MotionEvent downEvent);
}
