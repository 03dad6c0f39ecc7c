/*
 * Adds view lookup and argument reading to the recharge record fragment in the AndroidAnnotations
 * style. onCreate registers this fragment with its own view-change notifier while it reads the
 * record type. Once the view exists, onViewCreated fires that notifier, whose callback finds the
 * list and refresh views and starts loadRecords. View references are cleared when the view is
 * destroyed.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RechargeRecordFragmentInjected extends RechargeRecordFragment implements HasViews, OnViewChangedListener {

    private View rootView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around field injection, so the registration lands on
        // this instance's notifier; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(
                onViewChangedNotifier_);
        injectFields_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after it is destroyed.
        return rootView_ == null ? null : (T) rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass view if it made one, otherwise inflates the recharge record layout
        // without attaching it.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_recharge_record, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the fragment does not hold the destroyed hierarchy; the
        // next view triggers a fresh lookup.
        rootView_ = null;
        listView = null;
        refreshLayout = null;
    }

    private void injectFields_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (AutoLoadMoreListView) hasViews.internalFindViewById(R.id.record_list);
        refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        // Loading starts only here, after both views are found, which loadRecords relies on.
        loadRecords();
    }

    private void readArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or without the key, recordType keeps its default of 0.
        if (args_ != null) {
            if (args_.containsKey("key.record.type")) {
                recordType = args_.getInt("key.record.type");
            }
        }
    }
}
