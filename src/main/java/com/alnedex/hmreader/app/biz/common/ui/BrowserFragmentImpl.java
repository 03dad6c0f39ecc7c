/*
 * Fills BrowserFragment's fields from the fragment arguments in onCreate, then supplies the view
 * in onCreateView. onViewCreated fires onViewChangedNotifier_, which calls back onViewChanged to
 * look up the views through internalFindViewById, attach the click handlers and run setView.
 * onDestroyView clears every view reference so the next view creation binds afresh.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated-style subclass of BrowserFragment: reads its arguments into the fields, inflates
 * fragment_browser, binds the views and then runs setView.
 */
public final class BrowserFragmentImpl extends BrowserFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this notifier is
        // made current first and the earlier one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // The fields are set before super.onCreate runs, so the superclass already sees the
        // argument values there.
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            url = args_.getString("url");
            id = args_.getString("id");
            title = args_.getString("title");
            statisticsPageName = args_.getString("statistics");
            bookRecommendation = args_.getParcelable("bookRecommendation");
            // getBoolean gives false when the key is absent, so showToolBar defaults to false.
            showToolBar = args_.getBoolean("show_toolbar");
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any lookup made outside
        // that window finds nothing.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass returns no view; attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_browser, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the views lets the old hierarchy be collected while the fragment itself lives
        // on, for example on the back stack.
        contentView_ = null;
        btnBack = null;
        errorLayout = null;
        titleBar = null;
        titleView = null;
        swipeRefreshLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnBack = hasViews.internalFindViewById(R.id.btn_back);
        errorLayout = hasViews.internalFindViewById(R.id.layout_error);
        titleBar = (ViewGroup) hasViews.internalFindViewById(R.id.title_bar);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title_view);
        swipeRefreshLayout = (PullToRefreshProgressWebView) hasViews.internalFindViewById(R.id.swipe_refresh_layout);
        // Only these two views get a null check before their listeners are attached; the other
        // lookups are simply assigned as found.
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }
        if (errorLayout != null) {
            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickError();
                }
            });
        }
        // setView runs last, after every view field is bound and both listeners are set.
        setView();
    }
}
