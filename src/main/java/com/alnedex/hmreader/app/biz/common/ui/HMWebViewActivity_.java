/*
 * Is the class actually launched for the web page screen: before super.onCreate it reads the
 * title, url, statistics and id extras into the parent's fields, and once activity_webview is set,
 * the notifier calls onViewChanged, which only runs setView since the parent finds its fragment
 * itself. Its intent builders start the screen from a Context or from either kind of Fragment.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HMWebViewActivity_ extends HMWebViewActivity
        implements HasViews, OnViewChangedListener {

    public static final String URL_EXTRA = "url";
    public static final String TITLE_EXTRA = "title";
    public static final String STATISTICS_PAGE_NAME_EXTRA = "statistics";
    public static final String ID_EXTRA = "id";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current for the registration below, and restores the
        // previous one after super.onCreate returns.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setView runs from here, and the BrowserFragment it creates takes title, url, pageId and
        // statistics, which is why readExtras has to run earlier in onCreate.
        setContentView(R.layout.activity_webview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void initInjection(Bundle savedInstanceState) {
        // Reads the extras first, so every field is set before anything can be notified.
        readExtras();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so setting a layout again runs setView again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HMWebViewActivity_.WebViewIntentBuilder intent(Context context) {
        return new HMWebViewActivity_.WebViewIntentBuilder(context);
    }

    public static HMWebViewActivity_.WebViewIntentBuilder intent(android.app.Fragment fragment) {
        return new HMWebViewActivity_.WebViewIntentBuilder(fragment);
    }

    public static HMWebViewActivity_.WebViewIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new HMWebViewActivity_.WebViewIntentBuilder(supportFragment);
    }

    /**
     * A missing key leaves its field null; after startFromNotification, for example, statistics
     * and pageId stay null, and getStatisticsPageName returns null.
     */
    private void readExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(STATISTICS_PAGE_NAME_EXTRA)) {
                statistics = extras_.getString(STATISTICS_PAGE_NAME_EXTRA);
            }
            if (extras_.containsKey(ID_EXTRA)) {
                pageId = extras_.getString(ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Updates the fields for a new intent, but the fragment already holds the old values
        // because setView does not run again.
        readExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No views are bound here; setView looks up the fragment container by id itself.
        setView();
    }

    public static class WebViewIntentBuilder extends ActivityIntentBuilder<WebViewIntentBuilder> {
        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public WebViewIntentBuilder(Context context) {
            super(context, HMWebViewActivity_.class);
        }

        public WebViewIntentBuilder(android.app.Fragment fragment) {
            super(fragment.getActivity(), HMWebViewActivity_.class);
            fragment_ = fragment;
        }

        public WebViewIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HMWebViewActivity_.class);
            supportFragment_ = fragment;
        }

        /**
         * Picks the launcher in order: support fragment, platform fragment, Activity context, and
         * otherwise a plain startActivity that delivers no result.
         */
        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (supportFragment_ != null) {
                supportFragment_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof android.app.Activity) {
                android.support.v4.app.ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }
    }
}
