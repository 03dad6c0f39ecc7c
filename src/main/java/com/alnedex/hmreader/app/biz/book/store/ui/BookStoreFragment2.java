/*
 * Binds BookStoreFragment's view fields to the fragment_bookstore layout through an
 * AndroidAnnotations OnViewChangedNotifier. onCreate registers this instance with its own
 * notifier; onCreateView keeps the root view, inflating the layout when the superclass returns
 * none. onViewCreated then fires onViewChanged, which finds the six views by id and only then
 * calls initViews; onDestroyView clears them again.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookStoreFragment2
    extends BookStoreFragment
    implements HasViews, OnViewChangedListener
{
    private View rootView;
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped for this instance's own so that initAnnotations registers
        // with annotationHelper, and the previous one is restored afterwards so other
        // registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Returns null before onCreateView and after onDestroyView.
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // attachToRoot is false because the returned view is added to the container by the
            // fragment machinery.
            this.rootView = inflater.inflate(R.layout.fragment_bookstore, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the fields after super's teardown keeps them from holding views of a destroyed
        // hierarchy.
        super.onDestroyView();
        this.rootView = null;
        this.tabLayout = null;
        this.viewPager = null;
        this.toolbar = null;
        this.searchView = null;
        this.noticeView = null; this.oppContainer = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs from onViewCreated, once rootView is set, so the lookups search the inflated
        // layout; initViews comes last so all fields are assigned first.
        this.tabLayout = ((XTabLayout)hasViews.internalFindViewById(R.id.tabLayout));
        this.viewPager = ((ViewPager)hasViews.internalFindViewById(R.id.viewPager));
        this.toolbar = ((Toolbar)hasViews.internalFindViewById(R.id.toolbar));
        this.searchView = ((TextView)hasViews.internalFindViewById(R.id.btn_search));
        this.noticeView = hasViews.internalFindViewById(R.id.btn_quick);
        this.oppContainer = ((ViewGroup)hasViews.internalFindViewById(R.id.float_window_bookstore));
        initViews();
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the listeners registered in onCreate, which here means this
        // instance.
        this.annotationHelper.notifyViewChanged(this);
    }
}
