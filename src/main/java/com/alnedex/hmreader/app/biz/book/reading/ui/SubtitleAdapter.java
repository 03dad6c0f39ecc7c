/*
 * Binds subtitle lines to HMLineView rows and highlights the span being read on the row that
 * matches the current position. updateHighlight and updateRange store the position and range and
 * redraw the list only when either changes. Each bound row turns a tap into a text position via
 * SubtitlePositionCalculator. It forwards that position to the OnPositionClickListener unless it
 * falls inside the highlighted range.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.view.View;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.NoDoubleClickListener;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.bean.HMTextStreamLineWrapper;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.SubtitlePositionCalculator;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.common.widget.HMLineView;

import java.util.List;

public class SubtitleAdapter extends HolderAdapter<HMTextStreamLineWrapper> {

    /**
     * Base size from ReadSettings.toScaledPixels(36); it and displayTextSize both feed the line
     * spacing in bindView.
     */
    private int textSize;
    private int displayTextSize;
    private IBook book;
    /**
     * Matched against each item's mChapterIndex; it starts at 0, so rows of non-type-5 books stay
     * unhighlighted until a position of 1 or more is set.
     */
    private int highlightPosition;
    private Range highlightRange;
    private final OnPositionClickListener positionListener;

    SubtitleAdapter(Context context, IBook book, List<HMTextStreamLineWrapper> items, OnPositionClickListener positionListener) {
        super(context, items, R.layout.item_list_book_listen_subtitle2);
        this.book = book;
        textSize = ReadSettings.toScaledPixels(36);
        displayTextSize = textSize;
        this.positionListener = positionListener;
    }

    @Override
    public void setItems(List<HMTextStreamLineWrapper> items) {
        super.setItems(items);
    }

    //更新位置以及attr
    public void updateHighlight(int position, Range range) {
        // Ranges count as equal when they are the same reference, both null, or share start and
        // end. Repeated calls with the same highlight therefore skip notifyDataSetChanged.
        if (highlightPosition != position ||
                (highlightRange != range && (highlightRange == null || range == null || highlightRange.start != range.start || highlightRange.end != range.end))) {
            this.highlightRange = range;
            this.highlightPosition = position;
            notifyDataSetChanged();
        }
    }

    //更新attr
    public void updateRange(Range range) {
        // Keeps the current position and changes only the range, with the same skip-if-equal rule.
        updateHighlight(highlightPosition, range);
    }

    public int getHighlightPosition() {
        return highlightPosition;
    }

    public Range getRange() {
        return highlightRange;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final HMTextStreamLineWrapper item, final int position) {
        final HMLineView lineView = (HMLineView) viewHolder.findView(R.id.text);
        // Spacing is the display size plus two thirds of the base size; with both at 36 px it is
        // 36 + 72 / 3 = 60.
        int lineSpacing = displayTextSize  + textSize * 2 / 3;
        lineView.setLine(item.mLine, lineSpacing);
        // A line with null text never gets a highlight.
        if (item.mLine.text == null) {
            lineView.setHighlight(null);
        } else {
            boolean needHighLight = false;
            int mChapterIndex = item.mChapterIndex;
            // For book type 5 any index, 0 included, can match; other types also need the position
            // to be at least 1.
            if (book.getType() != 5) {
                if (highlightPosition >= 1 && highlightPosition == mChapterIndex) {
                    needHighLight = true;
                }
            } else {
                if (highlightPosition == mChapterIndex) {
                    needHighLight = true;
                }
            }
            if (needHighLight) {
                lineView.setHighlight(highlightRange);
            } else {
                lineView.setHighlight(null);
            }
        }
        // Taps that NoDoubleClickListener rejects within its 1000 window go to onIgnoreClick and
        // choose no position.
        lineView.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (positionListener != null) {
                    Logging.d("playNewPosition", "onNoDoubleClick");
                    int pos = SubtitlePositionCalculator.findBreakPosition(SubtitleAdapter.this, lineView, position);
                    Logging.d("playNewPosition", "pos = " + pos);
                    // A tap inside the range already highlighted is ignored, so tapping the line
                    // being read does not restart it.
                    if (null != highlightRange && highlightRange.contains(pos)) {
                        Logging.d("playNewPosition", "null != mRange && mRange.contains(pos)");
                    } else {
                        positionListener.onPositionSelected(pos);
                    }
                }
            }

            @Override
            public void onIgnoreClick(View view) {
                Logging.d("playNewPosition", "onIgnoreClick");
            }
        });
    }

    public interface OnPositionClickListener {

        void onPositionSelected(int position);

    }
}
