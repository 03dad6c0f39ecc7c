/*
 * Subclass of RecommendListenBookActivity that binds views through an OnViewChangedNotifier and
 * offers static builders for intents that launch it. onCreate puts its own notifier in place while
 * the parent's onCreate runs, restores the previous notifier, then sets the
 * activity_recommend_listen layout. Every setContentView override calls notifyViewChanged after
 * the hierarchy is set, so registered listeners look up views only once they exist. IntentBuilder
 * starts the activity from a Context, a framework Fragment or a support Fragment, and routes any
 * result back to the fragment it was built from.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecommendListenBookActivity_ extends RecommendListenBookActivity implements HasViews {
    /**
     * Per-instance notifier; listeners registered while it is current are told when the content
     * view changes.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // replaceNotifier returns the notifier that was current, so listeners registered during
        // super.onCreate attach to this instance's notifier and the old one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
        injectExtras_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored; the setContentView override below then
        // fires notifyViewChanged on this instance's notifier.
        setContentView((int) R.layout.activity_recommend_listen);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the parent has installed the layout, so their
        // internalFindViewById calls can find the views.
        this.notifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.notifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.notifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intent(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    public static IntentBuilder intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, RecommendListenBookActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment's host activity becomes the context, and the fragment is kept so
            // startForResult can deliver the result to it rather than to the activity.
            super(fragment.getActivity(), RecommendListenBookActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), RecommendListenBookActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Launch source in order of preference: support fragment, framework fragment, an
            // Activity context, and as a last resort a plain startActivity, which takes no request
            // code.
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
