/*
 * This is the concrete activity launched for the auto-buy list: it sets the layout, binds listView
 * by id and then hands control to setView. onCreate swaps in this instance's OnViewChangedNotifier
 * while init_ registers the activity and the parent onCreate runs, then restores the previous
 * notifier. Setting the content view afterwards notifies the registered listener, which calls
 * onViewChanged. The nested builder makes intents for this class from a Context or from either
 * kind of Fragment and chooses how to start it for a result.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AutoBuyListActivity_ extends AutoBuyListActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate; each setContentView overload notifies it so
     * views are bound right after the layout changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this swap has to
        // come before init_. Restoring the previous notifier after super.onCreate keeps later
        // registrations from landing on this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, so view binding and setView run
        // once the base activity has finished creating.
        this.setContentView(R.layout.activity_auto_buy_layout);
    }

    public static AutoBuyListActivity_.AutoBuyIntentBuilder intent(Context context) {
        return new AutoBuyListActivity_.AutoBuyIntentBuilder(context);
    }

    public static AutoBuyListActivity_.AutoBuyIntentBuilder intent(Fragment fragment) {
        return new AutoBuyListActivity_.AutoBuyIntentBuilder(fragment);
    }

    public static AutoBuyListActivity_.AutoBuyIntentBuilder intent(android.support.v4.app.Fragment fragment) {
        return new AutoBuyListActivity_.AutoBuyIntentBuilder(fragment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must contain this id: setView goes on to load data whose result is given to
        // listView.setAdapter.
        listView = ((ListView) hasViews.internalFindViewById(R.id.auto_buy_list));
        setView();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so requesting the wrong view type fails only where the returned
        // value is used as that type.
        return (T) findViewById(id);
    }

    /**
     * Builds intents for AutoBuyListActivity_ and remembers which fragment, if any, created it, so
     * a result is delivered back to that caller.
     */
    public static class AutoBuyIntentBuilder
            extends ActivityIntentBuilder<AutoBuyListActivity_.AutoBuyIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AutoBuyIntentBuilder(Context context) {
            super(context, AutoBuyListActivity_.class);
        }

        public AutoBuyIntentBuilder(Fragment fragment) {
            // getActivity() is read in the constructor, so the fragment must already be attached
            // to an activity when the builder is created.
            super(fragment.getActivity(), AutoBuyListActivity_.class);
            this.fragment = fragment;
        }

        public AutoBuyIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AutoBuyListActivity_.class);
            this.supportFragment = fragment;
        }


        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, so the result is
            // returned to whichever one built the intent. Otherwise an Activity context starts it
            // for a result, and any other Context can only start it without one.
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
