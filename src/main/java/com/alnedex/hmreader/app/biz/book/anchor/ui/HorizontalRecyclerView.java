/*
 * A RecyclerView that claims a drag once it has moved past the system touch slop and its
 * horizontal travel is at least as large as its vertical travel; it then stops ancestors from
 * intercepting the rest of that gesture.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class HorizontalRecyclerView extends RecyclerView {
	private float downX;
	private float downY;
	/**
	 * The scaled touch slop from ViewConfiguration: the distance a touch must move before it
	 * counts as a drag.
	 */
	private int touchSlop;
	public HorizontalRecyclerView(Context context) {
	    this(context, null);
	}
	public HorizontalRecyclerView(Context context,
	                              @Nullable AttributeSet attrs) {
	    super(context, attrs);
	    ViewConfiguration configuration = ViewConfiguration.get(context);
	    touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    // The superclass is called first on every event so RecyclerView keeps its own gesture
	    // tracking; its result is returned unless the horizontal check overrides it.
	    boolean isIntercept = super.onInterceptTouchEvent(ev);
	    switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            downX = ev.getX();
	            downY = ev.getY();
	            break;
	        case MotionEvent.ACTION_MOVE:
	            float moveX = ev.getX();
	            float moveY = ev.getY();
	            float diffX = Math.abs(moveX - downX);
	            float diffY = Math.abs(moveY - downY);
	            // keep mostly horizontal drags for this list instead of the parent
	            if ((diffX > touchSlop || diffY > touchSlop) && diffX >= diffY) {
	                requestDisallowInterceptTouchEvent(true);
	                isIntercept = true;
	            }
	            break;
	    }
	    return isIntercept;
	}
}
