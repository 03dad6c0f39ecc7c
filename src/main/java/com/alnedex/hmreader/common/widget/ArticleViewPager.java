/*
 * A ViewPager that adds nothing of its own; the two constructors cover creation in code and
 * inflation from a layout.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the author page's tabs.
 */
public class ArticleViewPager extends ViewPager {

    public ArticleViewPager(Context context) {
        super(context);
    }

    public ArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
