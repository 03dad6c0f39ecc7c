/*
 * Touch helpers: integer event coordinates (the cast truncates, so 12.9 becomes 12), a
 * point-in-rectangle test that returns false for null input, and a synthesised tap on a view.
 */
package com.iflytek.lab.util;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class MotionUtils {

	public static final int getX(MotionEvent e){
		return (int) e.getX();
	}
	
	public static final int getY(MotionEvent e){
		return (int) e.getY();
	}
	
	public static final boolean inRect(RectF rect ,MotionEvent e){
		if(rect == null || e == null){
			return false;
		}
		return rect.contains(e.getX(), e.getY());
	}

    /**
     * 模拟点击事件
     */
    public static final void simulateClick(View v){
        // Timestamps start 20 ms in the past, so the down, move and up events are 10 ms apart and
        // the up lands near the current time. All three target the view-local point (10, 10).
        long oldTimestamp = System.currentTimeMillis() - 20;
        int x = 10;
        int y = x;
        MotionEvent downEvent = MotionEvent.obtain(oldTimestamp, oldTimestamp, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent moveEvent = MotionEvent.obtain(oldTimestamp + 10, oldTimestamp + 10, MotionEvent.ACTION_MOVE, x, y, 0);
        MotionEvent upEvent = MotionEvent.obtain(oldTimestamp + 20, oldTimestamp + 20, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(downEvent);
        v.dispatchTouchEvent(moveEvent);
        v.dispatchTouchEvent(upEvent);
        downEvent.recycle();
        moveEvent.recycle();
        upEvent.recycle();
    }
}
