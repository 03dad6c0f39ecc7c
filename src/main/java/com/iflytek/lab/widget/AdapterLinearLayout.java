/*
 * Vertical LinearLayout that fills itself from a ListAdapter. It creates one child per item at the
 * moment setAdapter is called. It registers no data observer and does not recycle views, so
 * changes to the data appear only after setAdapter is called again.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class AdapterLinearLayout extends LinearLayout {

    private ListAdapter mAdapter;

    /**
     * This constructor skips init, so a layout created in code keeps LinearLayout's default
     * horizontal orientation.
     */
    public AdapterLinearLayout(Context context) {
        super(context);
    }

    public AdapterLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdapterLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter mAdapter) {
        this.mAdapter = mAdapter;

        // Old children are removed first, so passing a null or empty adapter leaves the layout
        // empty.
        this.removeAllViews();

        if (this.mAdapter == null || this.mAdapter.getCount() == 0) {
            return;
        }

        int count = this.mAdapter.getCount();

        for (int index = 0 ; index < count ; index++) {
            // Passing null as convertView makes the adapter build a fresh view for every item.
            View v = this.mAdapter.getView(index, null, this);
            addView(v);
        }
    }

}
