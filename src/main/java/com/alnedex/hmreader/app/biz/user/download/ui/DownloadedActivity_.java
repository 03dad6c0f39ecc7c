/*
 * Extends DownloadedActivity to read the record extra and set the title once the layout exists.
 * onCreate installs this activity's notifier, reads the record and registers for view changes
 * before super.onCreate builds the fragment, then restores the previous notifier and sets the
 * layout, which fires onViewChanged and sets the title. setIntent reads the record again from the
 * new intent, and the nested builder starts the activity for a result from a fragment or an
 * activity.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadedActivity_ extends DownloadedActivity implements HasViews, OnViewChangedListener {

    /**
     * Must match the key DownloadedActivity.start puts the record under.
     */
    public static final String RECORD_EXTRA = "record";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate has committed the fragment transaction; commit
        // only schedules it, so the container exists by the time it runs.
        setContentView(R.layout.activity_downloaded);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Reads the record before registering for view changes, so onViewChanged can use it.
     */
    private void init_(Bundle savedInstanceState) {
        loadRecordFromIntent();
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

    public static DownloadedActivityIntentBuilder intent(Context context) {
        return new DownloadedActivityIntentBuilder(context);
    }

    public static DownloadedActivityIntentBuilder intent(android.app.Fragment fragment) {
        return new DownloadedActivityIntentBuilder(fragment);
    }

    public static DownloadedActivityIntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new DownloadedActivityIntentBuilder(supportFragment);
    }

    /**
     * With no extras or no record key, record keeps its current value, which is null on first
     * creation; setTitleFromRecord then needs it set.
     */
    private void loadRecordFromIntent() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(RECORD_EXTRA)) {
                record = ((AudioDownloadRecord) extras_.getParcelable(RECORD_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Refreshes record from the new intent; the title is not updated here.
        super.setIntent(newIntent);
        loadRecordFromIntent();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Needs a non-null record; runs after each setContentView.
        setTitleFromRecord();
    }

    /**
     * Wraps an intent for DownloadedActivity_; the fragment constructors take the context from the
     * fragment's getActivity().
     */
    public static class DownloadedActivityIntentBuilder extends ActivityIntentBuilder<DownloadedActivityIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public DownloadedActivityIntentBuilder(Context context) {
            super(context, DownloadedActivity_.class);
        }

        public DownloadedActivityIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), DownloadedActivity_.class);
            this.fragment = fragment;
        }

        public DownloadedActivityIntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), DownloadedActivity_.class);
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
