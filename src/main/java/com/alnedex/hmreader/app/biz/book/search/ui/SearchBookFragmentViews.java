/*
 * Binds SearchBookFragment to its layout through an AndroidAnnotations view notifier. onCreate
 * registers this fragment as the view listener and injects vipBookType from the arguments.
 * onCreateView inflates the layout when the parent class returns no view. onViewCreated then fires
 * the notifier, and onViewChanged looks up every view field before calling initViews.
 * onDestroyView nulls all view references.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchBookFragmentViews extends SearchBookFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in while setupAnnotations registers the listener,
        // so the registration lands on viewNotifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        setupAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when there is no root view.
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_book_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // With listView null, search() only stores its arguments until a new view exists.
        container = null;
        listView = null;
        refreshLayout = null;
        contentView = null;
        emptyView = null;
    }

    private void setupAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        injectFragmentArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = hasViews.internalFindViewById(R.id.fragment_search_root_layout);
        listView = ((AutoLoadMoreListView) hasViews.internalFindViewById(R.id.book_list));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        contentView = hasViews.internalFindViewById(R.id.content);
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.no_search_book));
        // Runs after all fields are assigned, because initViews uses listView, refreshLayout and
        // the state views at once.
        initViews();
    }

    private void injectFragmentArguments() {
        Bundle bundle = getArguments();
        // vipBookType is overwritten only when the key is present. An absent key leaves the field
        // unchanged.
        if (bundle != null && bundle.containsKey("vipBookType")) {
            this.vipBookType = bundle.getString("vipBookType");
        }
    }
}
