/*
 * Extends DownloadManagerActivity with view binding and launch helpers from the AndroidAnnotations
 * API. onCreate swaps in this activity's OnViewChangedNotifier so that the listener registration
 * and the local audio-length receiver set up before super.onCreate attach to it, restores the
 * previous notifier, then sets the layout. Every setContentView variant fires the notifier, which
 * calls onViewChanged to look up the tab layout, pager and capacity view and build the pager. The
 * local receiver passes each broadcast's audio length to refreshCapacity.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadManagerActivity_ extends DownloadManagerActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Holds the single audio-length action; used only for the local receiver.
     */
    private final IntentFilter filter = new IntentFilter();

    private final BroadcastReceiver audioLengthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras reads from an empty bundle, so audio_length falls back to
            // 0.
            Bundle msgData = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            int audioLength = msgData.getInt("audio_length");
            refreshCapacity(audioLength);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration inside initBroadcasts goes to whichever notifier is current, so this one
        // must be installed first and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initBroadcasts(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged; it comes after super.onCreate, so the base
        // onCreate runs before any view field is bound.
        setContentView(R.layout.activity_download_manager);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller expects; a wrong type fails where the
        // result is used.
        return (T) findViewById(id);
    }

    private void initBroadcasts(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        filter.addAction("com.alnedex.hmread.ACTION_DOWNLOAD_AUDIO_LENGTH");
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app through
        // that manager arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(audioLengthReceiver, filter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static DownloadManagerActivityIntentBuilder intent(Context context) {
        return new DownloadManagerActivityIntentBuilder(context);
    }

    public static DownloadManagerActivityIntentBuilder intent(android.app.Fragment fragment) {
        return new DownloadManagerActivityIntentBuilder(fragment);
    }

    public static DownloadManagerActivityIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new DownloadManagerActivityIntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabLayout = ((XTabLayout) hasViews.internalFindViewById(R.id.tabLayout));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        capacityView = ((TextView) hasViews.internalFindViewById(R.id.capacity));
        // Runs only after all three views are bound, since setupViewPager uses viewPager and
        // tabLayout.
        setupViewPager();
    }

    @Override
    public void onDestroy() {
        // Unregister the local receiver here; the media receiver is released by the base class.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(audioLengthReceiver);
        super.onDestroy();
    }

    public static class DownloadManagerActivityIntentBuilder
            extends ActivityIntentBuilder<DownloadManagerActivityIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public DownloadManagerActivityIntentBuilder(Context context) {
            super(context, DownloadManagerActivity_.class);
        }

        public DownloadManagerActivityIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), DownloadManagerActivity_.class);
            this.fragment = fragment;
        }

        public DownloadManagerActivityIntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), DownloadManagerActivity_.class);
            this.supportFragment = supportFragment;
        }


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
