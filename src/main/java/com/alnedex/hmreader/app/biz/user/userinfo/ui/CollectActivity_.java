/*
 * Wires the collected-article screen's view binding and local broadcast handling into the base
 * activity's lifecycle. onCreate swaps in this activity's own view-change notifier while the
 * listener and both receivers are registered, then restores the previous notifier before inflating
 * the layout. Each setContentView overload notifies that notifier, which calls onViewChanged to
 * bind the list view and run initViews. Two local receivers forward refresh broadcasts to
 * refreshArticleList and state or next-article broadcasts to onStateChanged; both are registered
 * in onCreate and unregistered in onDestroy.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CollectActivity_ extends BaseActivity implements HasViews, OnViewChangedListener {
    /**
     * Holds the listener registered during onCreate; notifying it after a content view is set is
     * what triggers onViewChanged.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private final IntentFilter refreshFilter = new IntentFilter();
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CollectActivity_.this.refreshArticleList();
        }
    };
    private final IntentFilter stateFilter = new IntentFilter();
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CollectActivity_.this.onStateChanged();
        }
    };


    private void initReceivers(Bundle savedInstanceState) {
        // The static registration goes to whichever notifier is current, so this must run while
        // viewHelper is swapped in, or onViewChanged would never be called for this activity.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        this.refreshFilter.addAction("com.iflytek.ggread.action_REFRESH_ARTICLE_LIST");
        this.stateFilter.addAction("action.state.changed");
        this.stateFilter.addAction("action.next.article");
        // Both receivers are on the local broadcast manager, so only broadcasts sent in-process
        // through it reach them.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.refreshReceiver, this.refreshFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.stateReceiver, this.stateFilter);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after a content view is set, so the lookup sees the inflated layout; initViews runs
        // only once collectList is bound.
        this.collectList = (ListView) hasViews.internalFindViewById(R.id.collectList);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        initReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the prior notifier so registrations made elsewhere after this point do not land
        // in this activity's helper.
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        setContentView(R.layout.activity_collect);
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers from initReceivers so broadcasts stop reaching the activity
        // once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.stateReceiver);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the base call, so lookups in onViewChanged see the new
        // view hierarchy.
        this.viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewHelper.notifyViewChanged((HasViews) this);
    }
}
