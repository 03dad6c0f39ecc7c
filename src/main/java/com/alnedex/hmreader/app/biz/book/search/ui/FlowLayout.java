/*
 * Arranges children left to right and wraps them into rows whenever the next child would overflow
 * the width inside the padding, with one 10 dp gap between children and between rows. onMeasure
 * sizes the view from that wrapping and stops once the row cap is passed. onLayout repeats the
 * same wrapping on the measured sizes, places only the first maxLines rows, and records in
 * showCount how many children those rows hold. setAdapter fills the layout with one inflated
 * TextView per adapter entry and routes their clicks to the tag listener.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;

import java.util.ArrayList;

/**
 * Every child must carry MarginLayoutParams, because both passes cast each child's params to that
 * type; generateLayoutParams supplies them for children inflated with this view as parent.
 */
public class FlowLayout extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(FlowLayout parent, String text, int position);
    }

    /**
     * Row cap shared by both passes; the search screen lowers it to 2 for history tags.
     */
    private int maxLines = 5;
    private OnTagClickListener tagClickListener;
    /**
     * Rows from the last onLayout, parallel to rowHeights, so entry i of each list describes the
     * same row.
     */
    private ArrayList<ArrayList<View>> childRows = new ArrayList<>();
    private ArrayList<Integer> rowHeights = new ArrayList<>();
    /**
     * Children in the rows placed by the last layout, GONE ones included; it stays stale until the
     * next layout after the children change.
     */
    private int showCount = 0;
    private LayoutInflater inflater;

    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(getContext());
        horizontalSpacing = CommonUtils.dp2px(context, 10);
        verticalSpacing = horizontalSpacing;
    }

    public int getShowCount() {
        return showCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        int assignedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        int linesUsed = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int maxWidth = 0;
        int maxHeight = 0;

        // rowWidth carries the gap after every child already in the row. Example with 300 px of
        // inner width, 10 px spacing and three 120 px children: the row runs 130, then 260, and
        // the third child (260 + 120 > 300) starts a second row.
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A wrap is counted even when the current row is still empty, so a child wider than
            // the inner width opens a new row and leaves an empty one ahead of it.
            if (rowWidth + childWidth > assignedWidth - getPaddingLeft() - getPaddingRight()) {
                linesUsed++;
                // Passing the cap stops before the row being filled is added, so the height covers
                // only the rows already closed, each still with its trailing gap, and later
                // children are not measured.
                if (linesUsed > maxLines) {
                    break;
                }
                maxWidth = Math.max(maxWidth, rowWidth);
                rowWidth = childWidth + horizontalSpacing;
                maxHeight += rowHeight;
                rowHeight = childHeight + verticalSpacing;
            } else {
                rowWidth += childWidth + horizontalSpacing;
                rowHeight = Math.max(rowHeight, childHeight + verticalSpacing);
            }
            // The last child closes the final row and drops the one vertical gap with nothing
            // below it; with no children the size is just the padding.
            if (i == childCount - 1) {
                maxWidth = Math.max(rowWidth, maxWidth);
                maxHeight += rowHeight - verticalSpacing;
            }
        }

        // Unless the width is exact, the content width includes the gap after the widest row's
        // last child; any height mode other than EXACTLY uses the computed content height.
        width = widthMode == MeasureSpec.EXACTLY ? assignedWidth : getPaddingLeft() + maxWidth + getPaddingRight();
        height = heightMode == MeasureSpec.EXACTLY ? height : getPaddingTop() + maxHeight + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are rebuilt on every layout from the measured sizes but against the real width, not
        // the measure spec.
        childRows.clear();
        rowHeights.clear();
        int assignedWidth = getWidth();

        int rowWidth = 0;
        int rowHeight = 0;

        ArrayList<View> row = new ArrayList<>();
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            if (rowWidth + childWidth > assignedWidth - getPaddingLeft() - getPaddingRight()) {
                rowHeights.add(rowHeight);
                childRows.add(row);
                rowWidth = 0;
                rowHeight = childHeight + verticalSpacing;
                row = new ArrayList<View>();
            }
            rowWidth += childWidth + horizontalSpacing;
            rowHeight = Math.max(rowHeight, childHeight + verticalSpacing);
            row.add(child);
        }
        // The row being filled is always added after the loop, so with no children there is one
        // empty row and showCount ends at zero.
        rowHeights.add(rowHeight);
        childRows.add(row);

        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();

        int rowCount = rowHeights.size();
        showCount = 0;
        // Rows beyond maxLines are never positioned and do not count toward showCount.
        for (int i = 0; i < rowCount && i <= maxLines - 1; i++) {
            row = childRows.get(i);
            rowHeight = rowHeights.get(i);
            int rowChildCount = row.size();
            showCount += rowChildCount;

            for (int j = 0; j < rowChildCount; j++) {
                View child = row.get(j);
                // GONE children are skipped here, yet their measured width already shaped the rows
                // and they still count in showCount.
                if (child.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                int left = childLeft + lp.leftMargin;
                int top = childTop + lp.topMargin;
                int right = left + width;
                int bottom = top + height;
                child.layout(left, top, right, bottom);
                // next child
                childLeft = right + lp.rightMargin + horizontalSpacing;
            }
            childLeft = getPaddingLeft();
            childTop += rowHeight;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Existing tags are removed first, so a null or empty adapter leaves the layout empty; each
     * tag is inflated with this view as parent to get MarginLayoutParams.
     */
    public void setAdapter(final TagAdapter adapter) {
        removeAllViews();

        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final String text = adapter.getText(i);
            final int position = i;
            final TextView textView = (TextView) inflater.inflate(R.layout.flowlayout_textview, this, false);
            textView.setText(text);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tagClickListener != null) {
                        // Passes the view's text at click time and the adapter index captured when
                        // the tag was built.
                        tagClickListener.onTagClick(FlowLayout.this, textView.getText().toString(), position);
                    }
                }
            });
            Integer textColor = adapter.getTextColor(i);
            if (textColor != null) {
                textView.setTextColor(textColor);
            }
            Integer bgColor = adapter.getBGColor(i);
            if (bgColor != null) {
                textView.setBackgroundColor(bgColor);
            }
            addView(textView);
        }
    }

    public void clear() {
        removeAllViews();
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public interface TagAdapter {
        int getCount();

        String getText(int position);

        Integer getTextColor(int position);

        Integer getBGColor(int position);
    }
}
