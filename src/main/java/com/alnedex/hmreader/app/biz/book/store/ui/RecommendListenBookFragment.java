/*
 * Binds BookListFragment's list, refresh layout and tip view to the fragment_recommend_listen_book
 * layout through an AndroidAnnotations OnViewChangedNotifier. During onCreate it registers with
 * its own notifier and reads the "keyword" argument. After the view is created, onViewChanged
 * finds the views, adds a row click that plays the tapped book, and calls initViews, which starts
 * the first load.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecommendListenBookFragment
    extends BookListFragment
    implements HasViews, OnViewChangedListener
{
    private View rootView;
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped so registration goes to annotationHelper, then restored
        // so other registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_recommend_listen_book, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        // View fields are cleared after super's teardown so they hold no views of the destroyed
        // hierarchy.
        this.listView=null; this.refreshLayout=null; this.tipView=null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.listView = ((AutoLoadMoreListView)hasViews.internalFindViewById(R.id.book_list));
        this.refreshLayout = ((SwipeRefreshLayout)hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        this.tipView = ((TextView)hasViews.internalFindViewById(R.id.tip_view));
        // A row tap casts the adapter's item to Book and plays it, next to the adapter's own
        // OnBookClickListener path.
        if (this.listView != null) {
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RecommendListenBookFragment.this.playBook((Book)parent.getAdapter().getItem(position));
                }
            });
        }
        // Must follow the lookups: initViews uses listView and refreshLayout without null checks.
        initViews();
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs in onCreate, before the view exists; the arguments are already set by then.
        loadKeyword();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.annotationHelper.notifyViewChanged(this);
    }

    /**
     * keyword stays null when there are no arguments or no "keyword" key.
     */
    private void loadKeyword() {
        Bundle bundle = getArguments();
        if ((bundle != null) && (bundle.containsKey("keyword")))
            this.keyword = bundle.getString("keyword");
    }
}
