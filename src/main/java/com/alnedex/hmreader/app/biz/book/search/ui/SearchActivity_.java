/*
 * Extends SearchActivity with AndroidAnnotations plumbing: it reads the "key" extra into keyword,
 * looks up the layout's views into SearchActivity fields, wires three click handlers and offers
 * IntentBuilder_ to launch the screen. onCreate reads extras before the superclass runs and sets
 * the content view afterwards. Each setContentView overload fires the notifier, which calls
 * onViewChanged to bind views and then setView(). View fields are therefore still null during
 * super.onCreate and usable only after setContentView returns.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.iflytek.lab.widget.NoScrollListView;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity_
    extends SearchActivity
    implements HasViews, OnViewChangedListener
{

    public final static String KEY_EXTRA = "key";
    /**
     * A notifier owned by this instance; onViewChanged runs each time it reports that the content
     * view changed.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so the registration inside init_ attaches
        // to it. The previous notifier is put back after super.onCreate so other components are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here, after super.onCreate, triggers onViewChanged, which binds the
        // views and runs setView().
        setContentView(R.layout.activity_search_layout2);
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

    /**
     * Must run while onViewChangedNotifier_ is the current notifier; otherwise this activity would
     * not be registered for onViewChanged.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        initFragments();
    }

    public static SearchActivity_.IntentBuilder_ intent(Context context) {
        return new SearchActivity_.IntentBuilder_(context);
    }

    public static SearchActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SearchActivity_.IntentBuilder_(fragment);
    }

    public static SearchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SearchActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Binds each view field by id, then hooks up click handlers, and calls setView() last so it
     * sees every field set. An id missing from the layout gives null; the three click targets are
     * null-checked and get no listener in that case.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        bookshelfList = ((NoScrollListView) hasViews.internalFindViewById(R.id.search_shelf_book_list));
        suggestList = ((NoScrollListView) hasViews.internalFindViewById(R.id.search_suggest_list));
        hotKeyGrid = ((GridView) hasViews.internalFindViewById(R.id.hot_key_content_layout));
        historyFlow = ((FlowLayout) hasViews.internalFindViewById(R.id.history_key_content_layout));
        searchInput = ((EditText) hasViews.internalFindViewById(R.id.search_edit));
        searchButton = hasViews.internalFindViewById(R.id.btn_submit);
        hotKeyPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.hot_key_layout));
        historyPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.history_key_layout));
        noResultPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.search_shelf_book_layout));
        resultTabs = ((XTabLayout) hasViews.internalFindViewById(R.id.tabLayout));
        tabContainer = hasViews.internalFindViewById(R.id.search_result_sep);
        resultPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        pagerOverlay = hasViews.internalFindViewById(R.id.search_result_tip);
        View view_clear = hasViews.internalFindViewById(R.id.clear_btn);
        View view_back = hasViews.internalFindViewById(R.id.btn_back);
        View view_refresh = hasViews.internalFindViewById(R.id.btn_history_refresh);
        if (view_clear!= null) {
            view_clear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickClearBtn();
                }

            }
            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickClearBack();
                }

            }
            );
        }
        if (view_refresh!= null) {
            view_refresh.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickClearHistoryKey();
                }

            }
            );
        }
        setView();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Copies the "key" extra into keyword only when it is present, so an intent without it leaves
     * the earlier keyword in place.
     */
    private void initFragments() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(KEY_EXTRA)) {
                this.keyword = extras_.getString(KEY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        initFragments();
    }

    /**
     * Builds the launch intent and starts it from whichever caller it was created with, so a
     * result goes back to that fragment or activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public IntentBuilder_(Context context) {
            super(context, SearchActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchActivity_.class);
            supportFragment_ = fragment;
        }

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
