/*
 * Inline banner slot that renders each content's activity as a page of a banner pager inside a
 * given container, with a row of dot indicators. The base setContents runs canDisplay, which needs
 * a container and at least one content carrying an activity, and then display, which inflates the
 * banner layout, wires the page listener, indicator factory and adapter, and replaces whatever the
 * container held. The two indicator drawables are loaded once, cached per resource id, and shared
 * by every dot.
 */
package com.alnedex.hmreader.app.biz.oppact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.widget.banner.BannerViewPager;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.ui.OppBannerAdapter;
import com.alnedex.hmreader.app.biz.shelf.stat.OppActStats;
import com.alnedex.hmreader.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerOppPosition extends ViewOppPosition {
    /**
     * positionKey是展示位置的标志
     */
    public String positionKey;

    /**
     * Keyed by drawable resource id, so repeated lookups of the same id reuse the first drawable
     * loaded.
     */
    private SparseArray<Drawable> drawableCache = new SparseArray<>();

    /**
     * Filled lazily on the first createIndicator call with more than one page; the same instance
     * is set as background on several dots.
     */
    private Drawable focusedIndicator;
    private Drawable unfocusedIndicator;

    /**
     * The container is required up front; the key selects the numeric slot id.
     */
    public BannerOppPosition(String positionKey, ViewGroup container) {
        if (container == null) {
            throw new IllegalArgumentException("parentView can not be null");
        }
        this.positionKey = positionKey;
        this.container = container;

        // Key "5" maps to id 20 and key "1" to id 5; any other key leaves positionId at its int
        // default of 0.
        if ("5".equals(this.positionKey)) {
            this.positionId = 20;
        } else if ("1".equals(this.positionKey)) {
            this.positionId = 5;
        }
        // Display type 2 is the inline view style, per the base field's documented codes.
        displayType = 2;
    }

    @Override
    protected boolean canDisplay() {
        if (container == null) {
            return false;
        }

        if (ListUtils.isEmpty(this.contents)) {
            return false;
        }

        // Only contents with a non-null activity count, so a list holding just nulls or
        // activity-less items blocks display. The filtered list is not kept, and the adapter still
        // receives the full contents.
        List<OppAct> activities = new ArrayList<>();
        for (OppContent content : this.contents) {
            if (content != null && content.activity != null) {
                activities.add(content.activity);
            }
        }
        if (ListUtils.isEmpty(activities)) {
            return false;
        }

        return super.canDisplay();
    }

    @Override
    public boolean isPopup() {
        return false;
    }

    @Override
    public void display() {
        final Context context = container.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_bookshelf_banner, container, false);
        BannerViewPager bannerPager = (BannerViewPager) view.findViewById(R.id.banner);
        final ViewGroup indicatorLayout = (ViewGroup) view.findViewById(R.id.banner_indicator_layout);
        // Each newly selected page reports its content's activity to the stats helper, using the
        // page position directly as an index into contents.
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                OppActStats.reportFinish(contents.get(position).activity);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager drives the dot row through this factory: build for a page count, move the
        // focus, tear down.
        bannerPager.setIndicatorFactory(new BannerViewPager.IBannerIndicatorFactory() {
            @Override
            public void destroyIndicator() {
                indicatorLayout.removeAllViews();
                indicatorLayout.setVisibility(View.GONE);
            }

            @Override
            public void createIndicator(int count) {
                indicatorLayout.removeAllViews();
                // A single page, or none, hides the dot row entirely instead of showing one dot.
                if (count <= 1) {
                    destroyIndicator();
                } else {
                    if (focusedIndicator == null) {
                        focusedIndicator = loadIndicator(R.drawable.ic_viewpager_indicator_focused);
                    }
                    if (unfocusedIndicator == null) {
                        unfocusedIndicator = loadIndicator(R.drawable.ic_viewpager_indicator_unfocused);
                    }
                    indicatorLayout.setVisibility(View.VISIBLE);

                    // 4dp on the left and right of each dot, so adjacent dots sit 8dp apart.
                    int margin = DisplayUtils.dp2px(context, 4.0F);
                    for (int i = 0; i < count; i++) {
                        ImageView indicator = new ImageView(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(margin, 0, margin, 0);
                        indicator.setLayoutParams(params);
                        // The first dot starts focused; later selection changes go through
                        // setCurrentIndicator.
                        if (i == 0) {
                            ViewUtils.setBackground(indicator, focusedIndicator);
                        } else {
                            ViewUtils.setBackground(indicator, unfocusedIndicator);
                        }
                        indicatorLayout.addView(indicator);
                    }
                }
            }

            @Override
            public void setCurrentIndicator(int index) {
                // Walks every child so only the dot at index is focused; an index past the child
                // count leaves all dots unfocused.
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    ImageView indicatorView = ((ImageView) indicatorLayout.getChildAt(i));
                    if (index == i) {
                        ViewUtils.setBackground(indicatorView, focusedIndicator);
                    } else {
                        ViewUtils.setBackground(indicatorView, unfocusedIndicator);
                    }
                }
            }
        });
        bannerPager.setAdapter(new OppBannerAdapter(context, contents));

        this.contentView = view;

        // Clearing before adding means repeated display calls leave one banner in the container
        // rather than stacking them.
        this.container.removeAllViews();
        this.container.addView(this.contentView);
    }

    private Drawable loadIndicator(int resId) {
        Drawable drawable = drawableCache.get(resId);
        if (drawable == null) {
            Context context = container.getContext();
            // Falls back to the application-wide context if the container returns none.
            if (context == null) {
                context = HMApp.getApp();
            }
            drawable = ContextCompat.getDrawable(context, resId);
            drawableCache.put(resId, drawable);
        }
        return drawable;
    }

    @Override
    public boolean equals(Object o) {
        // Two banner slots match only when the slot id and a non-null positionKey are both equal;
        // a slot with a null key never equals anything, itself included.
        if (o instanceof BannerOppPosition) {
            BannerOppPosition that = (BannerOppPosition) o;
            return super.equals(o)
                    && that.positionKey != null && that.positionKey.equals(this.positionKey);
        }
        return false;
    }
}
