/*
 * Gives every RecyclerView item the same space on its left and right, and the same space on its
 * top and bottom.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpace;
    private int verticalSpace;

    /**
     * The vertical space comes first. Because each item adds its own top and bottom, two rows end
     * up twice verticalSpace apart; for example, 6 px becomes 12 px.
     */
    public SpaceItemDecoration(int verticalSpace, int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = horizontalSpace;
        outRect.right = horizontalSpace;
        outRect.bottom = verticalSpace;
        outRect.top = verticalSpace;
    }
}
