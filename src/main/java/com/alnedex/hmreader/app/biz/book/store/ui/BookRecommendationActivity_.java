/*
 * Concrete subclass that both start() and IntentBuilder_ launch. It copies Intent extras into the
 * parent's fields, sets the layout, and then calls setView once the views exist. In onCreate it
 * installs its own OnViewChangedNotifier while initAnnotations registers this activity as a
 * listener, and restores the previous notifier after super.onCreate. Only then does it set the
 * content view. Each setContentView override calls notifyViewChanged, which leads to onViewChanged
 * binding the container and calling setView. IntentBuilder_ builds launch intents from a Context,
 * a platform Fragment or a support Fragment.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookRecommendationActivity_
    extends BookRecommendationActivity
    implements HasViews, OnViewChangedListener
{

    public final static String STATISTICS_PAGE_NAME_EXTRA = "statistics";
    public final static String TITLE_EXTRA = "title";
    /**
     * Same key as KEY_BOOK_RECOMMENDATION, so start() and injectExtras agree on it.
     */
    public final static String TEXT_BOOKS_RECOMMENDED_INFO_EXTRA = "bookRecommendation";
    public final static String URL_EXTRA = "url";
    private final OnViewChangedNotifier viewRegistry = (new OnViewChangedNotifier());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround initAnnotations, because registerOnViewChangedListener adds to
        // whichever notifier is current. Without the swap this activity would not land in
        // viewRegistry, and onViewChanged would never run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewRegistry);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The content is set after the extras are injected, so setView already sees title, url and
        // recommendation filled in.
        setContentView(R.layout.activity_book_recommendation);
    }

    public static BookRecommendationActivity_.IntentBuilder_ intent(Context context) {
        return new BookRecommendationActivity_.IntentBuilder_(context);
    }

    public static BookRecommendationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BookRecommendationActivity_.IntentBuilder_(fragment);
    }

    public static BookRecommendationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BookRecommendationActivity_.IntentBuilder_(supportFragment);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fragment = ((FrameLayout) hasViews.internalFindViewById(R.id.fragment));
        // Runs after every setContentView call, not only the first.
        setView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewRegistry.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewRegistry.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewRegistry.notifyViewChanged(((HasViews) this));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        // Each key is read only if present. A missing key leaves its field at its previous value,
        // which is null on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = ((String) extras_.getString(TITLE_EXTRA));
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = ((String) extras_.getString(URL_EXTRA));
            }
            if (extras_.containsKey(STATISTICS_PAGE_NAME_EXTRA)) {
                statisticsPageName = ((String) extras_.getString(STATISTICS_PAGE_NAME_EXTRA));
            }
            if (extras_.containsKey(TEXT_BOOKS_RECOMMENDED_INFO_EXTRA)) {
                recommendation = ((BookRecommendation) extras_.getParcelable(TEXT_BOOKS_RECOMMENDED_INFO_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras when a new Intent is set, so the fields follow the latest Intent.
        // The fragment already shown is not rebuilt here.
        injectExtras();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BookRecommendationActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, BookRecommendationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached when the builder is created, since its activity
            // becomes the Context.
            super(fragment.getActivity(), BookRecommendationActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), BookRecommendationActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the platform fragment, so the result goes back to
            // the fragment that asked. A plain non-Activity Context falls back to startActivity,
            // and requestCode is dropped.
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
