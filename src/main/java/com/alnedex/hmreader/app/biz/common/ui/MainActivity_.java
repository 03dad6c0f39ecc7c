/*
 * Subclass of MainActivity that sets activity_main during onCreate and, through the view-changed
 * notifier, binds the splash, tab, toolbar, splash image and voice guide fields as soon as that
 * layout exists. Unlike the other two screens it reads no extras and calls no setup method after
 * binding. Its intent builders start the screen from a Context or from either kind of Fragment.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity
        implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration in initInjection lands on it,
        // then restores the previous one.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after super.onCreate returns, so any code in MainActivity.onCreate still sees
        // these view fields as null.
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void initInjection(Bundle savedInstanceState) {
        // Only registers for view changes; no extras are read for this screen.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies, so every layout set rebinds the five fields.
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

    public static MainActivity_.MainIntentBuilder intent(Context context) {
        return new MainActivity_.MainIntentBuilder(context);
    }

    public static MainActivity_.MainIntentBuilder intent(android.app.Fragment fragment) {
        return new MainActivity_.MainIntentBuilder(fragment);
    }

    public static MainActivity_.MainIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.MainIntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view at that id has that type; a mismatch throws
        // ClassCastException. voiceGuideView is bound as a plain View.
        splashLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_splash));
        tabLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.tabLayout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        splashImage = ((ImageView) hasViews.internalFindViewById(R.id.splash_large));
        voiceGuideView = ((View) hasViews.internalFindViewById(R.id.user_voice_guide));
    }

    public static class MainIntentBuilder extends ActivityIntentBuilder<MainIntentBuilder> {
        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public MainIntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        public MainIntentBuilder(android.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public MainIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            supportFragment_ = fragment;
        }

        /**
         * Picks the launcher in order: support fragment, platform fragment, Activity context, and
         * otherwise a plain startActivity that delivers no result; only the support fragment path
         * drops lastOptions.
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
