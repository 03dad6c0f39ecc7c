/*
 * Is the class actually launched for the feedback screen: during onCreate it reads the "content"
 * and "from" extras into the parent's fields, and once activity_feedback is set, the view-changed
 * notifier calls onViewChanged, which binds the parent's view fields and then runs setView. Its
 * intent builders start the screen from a Context or from either kind of Fragment.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedBackActivity_ extends FeedBackActivity
        implements HasViews, OnViewChangedListener {
    public static final String CONTENT_EXTRA = "content";
    public static final String FROM_EXTRA = "from";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so the registration in initInjection
        // lands on it, then restores the previous notifier once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views exist only from here; the override below notifies, which leads to
        // onViewChanged and setView.
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void initInjection(Bundle savedInstanceState) {
        // Registration and readExtras both finish before super.onCreate, so the parent sees
        // hintContent and fromSource before any view is bound.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so setting a layout again rebinds the fields and
        // runs setView again.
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

    public static FeedBackActivity_.FeedBackIntentBuilder intent(Context context) {
        return new FeedBackActivity_.FeedBackIntentBuilder(context);
    }

    public static FeedBackActivity_.FeedBackIntentBuilder intent(android.app.Fragment fragment) {
        return new FeedBackActivity_.FeedBackIntentBuilder(fragment);
    }

    public static FeedBackActivity_.FeedBackIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new FeedBackActivity_.FeedBackIntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout's view at that id has that type; a different type throws
        // ClassCastException here.
        editContent = ((EditText) hasViews.internalFindViewById(R.id.edt_content));
        contactEdit = ((EditText) hasViews.internalFindViewById(R.id.feedback_edt_contact));
        textNumView = ((TextView) hasViews.internalFindViewById(R.id.tv_input_text_num));
        wechatView = ((TextView) hasViews.internalFindViewById(R.id.contact_us_wechat));
        qqView = ((TextView) hasViews.internalFindViewById(R.id.contact_us));
        phoneView = ((TextView) hasViews.internalFindViewById(R.id.contact_phone_information));
        // Called last because setView dereferences every field assigned above.
        setView();
    }

    /**
     * A missing key leaves its field as it was, which is null on first creation.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(CONTENT_EXTRA)) {
                hintContent = extras_.getString(CONTENT_EXTRA);
            }
            if (extras_.containsKey(FROM_EXTRA)) {
                fromSource = extras_.getString(FROM_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Rereads the extras, but setView does not run again, so the hint already on screen keeps
        // its old value.
        super.setIntent(newIntent);
        readExtras();
    }

    public static class FeedBackIntentBuilder extends ActivityIntentBuilder<FeedBackIntentBuilder> {
        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public FeedBackIntentBuilder(Context context) {
            super(context, FeedBackActivity_.class);
        }

        public FeedBackIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), FeedBackActivity_.class);
            fragment_ = fragment;
        }

        public FeedBackIntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FeedBackActivity_.class);
            supportFragment_ = fragment;
        }

        /**
         * Picks the launcher in order: support fragment, platform fragment, Activity context, and
         * otherwise a plain startActivity that returns no result; the support fragment path does
         * not pass lastOptions.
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
