/*
 * Builds a tab bar for a ViewPager, with one tab per adapter page, and keeps the tab highlight in
 * step with the pager. setupWithViewPager rebuilds the Tab objects and their TabViews from the
 * adapter and adds them in order to one strip. Page changes from swiping and taps on tabs both go
 * through showSelected. showSelected stores the index, recolours every TabView and asks the strip
 * to redraw. The strip's dispatchDraw reads the same index and colour fields to paint the
 * indicator under the selected child.
 */
package com.iflytek.lab.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a ViewPager, one per page titled by the adapter, sharing the width. The selected tab
 * shows the selected text colour and an indicator line under it. getChildAt(0) is the strip of
 * TabViews.
 */
public class XTabLayout extends HorizontalScrollView {

    /** One tab. */
    public static final class Tab {
        private final XTabLayout mParent;
        private final int mPosition;
        /**
         * Set once from the adapter's page title and never updated afterwards, so a title that
         * changes later is not shown; it can be null if the adapter gives no title.
         */
        private CharSequence mText;
        /**
         * Filled in by setupWithViewPager just after construction; showSelected depends on it
         * being non-null for every tab in mTabs.
         */
        private TabView mView;

        Tab(XTabLayout parent, int position, CharSequence text) {
            mParent = parent;
            mPosition = position;
            mText = text;
        }

        public int getPosition() {
            return mPosition;
        }

        public CharSequence getText() {
            return mText;
        }

        /**
         * Routes through the owning layout, so a tap moves the pager as well as the highlight.
         */
        public void select() {
            mParent.selectTab(mPosition);
        }
    }

    /** The view of one tab: its title. */
    public class TabView extends LinearLayout {
        /**
         * TabView is an inner (non-static) class so that update can read the layout's current
         * colour fields directly.
         */
        private final TextView mTextView;

        TabView(Context context, final Tab tab) {
            super(context);
            setGravity(Gravity.CENTER);
            mTextView = new TextView(context);
            mTextView.setText(tab.mText);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            addView(mTextView);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab.select();
                }
            });
        }

        /**
         * Only the text colour changes here; the indicator line is drawn separately by the strip.
         */
        void update(boolean selected) {
            mTextView.setTextColor(selected ? mSelectedTextColor : mNormalTextColor);
        }
    }

    /**
     * The only child of this scroll view; its children are the TabViews, in the same order as
     * mTabs.
     */
    private final LinearLayout mStrip;
    private final Paint mIndicatorPaint = new Paint();
    private final List<Tab> mTabs = new ArrayList<>();
    private int mNormalTextColor = 0xFF666666;
    /**
     * Also used as the indicator colour, so setTabTextColors changes both.
     */
    private int mSelectedTextColor = 0xFFF05A4A;
    /**
     * Height in pixels; 0 or less hides the indicator because dispatchDraw checks for a value
     * above 0.
     */
    private int mIndicatorHeight;
    /**
     * -1 means no tab is selected; dispatchDraw skips the indicator for any index outside the
     * strip's child range.
     */
    private int mSelected = -1;
    /**
     * May stay null, in which case selectTab only updates the tabs.
     */
    private ViewPager mViewPager;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the strip to at least the viewport width, so the weighted tabs fill the whole
        // bar.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Converts 2dp into whole pixels; for example, a density of 3 gives 6 px, and a density of
        // 0.75 gives 1 px after truncation.
        mIndicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        mStrip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // Children are drawn first so the indicator lies on top of the selected tab's
                // bottom edge.
                super.dispatchDraw(canvas);
                View tab = mSelected >= 0 && mSelected < getChildCount() ? getChildAt(mSelected) : null;
                if (tab != null && mIndicatorHeight > 0) {
                    mIndicatorPaint.setColor(mSelectedTextColor);
                    // Spans the selected child's own left and right edges, and covers the bottom
                    // mIndicatorHeight pixels of the strip.
                    canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
                }
            }
        };
        mStrip.setWillNotDraw(false);
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Each call discards the old tabs, so it is safe to call again after the adapter changes; a
     * null pager or adapter leaves an empty bar.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabs.clear();
        mStrip.removeAllViews();
        mSelected = -1;
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // With width 0 and weight 1, each tab gets an equal share; for example, four pages on a
        // 1080 px strip get 270 px each.
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = new Tab(this, i, adapter.getPageTitle(i));
            tab.mView = new TabView(getContext(), tab);
            mTabs.add(tab);
            mStrip.addView(tab.mView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the highlight in step when the user swipes the pager rather than tapping a tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelected(position);
            }
        });
        // Sets the starting highlight, because no page-selected event fires for the page already
        // showing.
        showSelected(viewPager.getCurrentItem());
    }

    void selectTab(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
        // Called directly so the highlight updates even when there is no pager.
        showSelected(position);
    }

    /**
     * Accepts any index; a value matching no tab leaves every tab in the normal colour.
     */
    private void showSelected(int position) {
        mSelected = position;
        for (Tab tab : mTabs) {
            tab.mView.update(tab.mPosition == position);
        }
        mStrip.invalidate();
    }

    public Tab getTabAt(int index) {
        // Returns null instead of throwing for an out-of-range index.
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public int getSelectedTabPosition() {
        return mSelected;
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        mNormalTextColor = normalColor;
        mSelectedTextColor = selectedColor;
        // Reapplies the current selection so the already-built TabViews and the indicator pick up
        // the new colours at once.
        showSelected(mSelected);
    }

    public int getNormalTabTextColor() {
        return mNormalTextColor;
    }

    public int getSelectedTabTextColor() {
        return mSelectedTextColor;
    }

    public void setSelectedTabIndicatorHeight(int height) {
        mIndicatorHeight = height;
        mStrip.invalidate();
    }
}
