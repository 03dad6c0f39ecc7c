/*
 * Subclass that the start methods actually launch: it reads the "authorId" extra, inflates the
 * author page layout and binds its views and click handlers. In onCreate it installs its own
 * view-change notifier, registers itself as a listener and reads the extras, and only then calls
 * the parent's onCreate. Setting the content view fires onViewChanged, which looks up the views,
 * wires the back, share and quick-play buttons and finally calls setView. Because of this order,
 * authorId is set before setView reads it. IntentBuilder offers a fluent way to build and launch
 * the page from a context or a fragment.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.widget.ArticleViewPager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorDetailActivity_ extends AuthorDetailActivity implements HasViews, OnViewChangedListener {
    /**
     * Matches the key used by AuthorDetailActivity.start and by readIntentExtras.
     */
    public static final String AUTHOR_ID_EXTRA = "authorId";
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in registerViewHelper goes to whichever notifier is current,
        // so this notifier must be swapped in first. It is swapped back out after the parent's
        // onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        this.registerViewHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Inflating here triggers notifyViewChanged, so the views are bound and setView runs at
        // the end of onCreate.
        this.setContentView(R.layout.activity_author_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        return this.findViewById(viewId);
    }

    private void registerViewHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.readIntentExtras();
    }

    /**
     * All three overloads notify after inflation, so any later content change binds the views
     * again and calls setView again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewHelper.notifyViewChanged(this);
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intent(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    public static IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    /**
     * View lookups can return null for ids the layout lacks. The click handlers are attached only
     * to views that were found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.tabLayout);
        this.viewPager = (ArticleViewPager) hasViews.internalFindViewById(R.id.viewPager);
        this.editLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.edit_layout);
        this.coverView = (SimpleDraweeView) hasViews.internalFindViewById(R.id.author_cover_iv);
        this.nameView = (TextView) hasViews.internalFindViewById(R.id.author_name);
        this.orderNumView = (TextView) hasViews.internalFindViewById(R.id.author_order_num);
        this.descriptionView = (TextView) hasViews.internalFindViewById(R.id.author_description);
        this.appBarLayout = (AppBarLayout) hasViews.internalFindViewById(R.id.appBar_Layout);
        this.bgView = (SimpleDraweeView) hasViews.internalFindViewById(R.id.bg_iv);
        this.collapsingToolbar = (CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collaps_tool_bar_layout);
        this.shareButton = (ImageView) hasViews.internalFindViewById(R.id.btn_share);
        View view = hasViews.internalFindViewById(R.id.btn_back);
        View view1 = hasViews.internalFindViewById(R.id.btn_quick);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorDetailActivity_.this.backClick();
                }
            });
        }

        if (this.shareButton != null) {
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorDetailActivity_.this.shareClick();
                }
            });
        }

        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorDetailActivity_.this.quickPalyClick();
                }
            });
        }

        // Runs last, so all fields above are assigned before setView uses them.
        this.setView();
    }

    /**
     * authorId keeps its previous value when the extras or the key are missing.
     */
    private void readIntentExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("authorId")) {
                this.authorId = extras.getString("authorId");
            }

        }
    }

    /**
     * Reads the extras again so a replacement intent updates authorId.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        this.readIntentExtras();
    }

    public static class IntentBuilder extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, AuthorDetailActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), AuthorDetailActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AuthorDetailActivity_.class);
            this.supportFragment = fragment;
        }

        /**
         * Launches through the most specific host it has: the support fragment first, then the
         * platform fragment, then an Activity context. In the last branch a plain startActivity is
         * used, so no result comes back.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }
    }
}
