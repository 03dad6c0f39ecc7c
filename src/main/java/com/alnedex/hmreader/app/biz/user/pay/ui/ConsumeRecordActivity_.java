/*
 * Binds a consume-record screen's view pager, tab layout and consume tab container into inherited
 * fields. onCreate makes this activity's own notifier current and registers the activity on it,
 * runs the base onCreate, puts the earlier notifier back, then sets the layout. Each
 * setContentView overload fires the notifier, which runs onViewChanged to look up the views and
 * call afterViews.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConsumeRecordActivity_ extends PayBaseActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private void injectAnnotations(Bundle savedInstanceState) {
        // Registration goes to the notifier current at call time, so it must stay between the two
        // replaceNotifier calls in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        viewPager = (ViewPager) finder.internalFindViewById(R.id.viewPager);
        tabLayout = (XTabLayout) finder.internalFindViewById(R.id.tabLayout);
        consumeTabLayout = (LinearLayout) finder.internalFindViewById(R.id.layout_consume_tab);
        // Called after the three lookups so afterViews can use them; a view missing from the
        // layout stays null.
        afterViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        injectAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_consume_record);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

}
