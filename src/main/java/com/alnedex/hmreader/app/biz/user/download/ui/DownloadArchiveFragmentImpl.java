/*
 * Subclass that supplies the view lookup and the listener wiring for DownloadArchiveFragment
 * through the AndroidAnnotations view-change notifier, and keeps the list refreshed through a
 * local broadcast. onCreate registers this object as a view-change listener and registers a
 * receiver for the download-complete action. onViewCreated then triggers onViewChanged, which
 * fills the parent's view fields, sets the item click handler and hides the bars. onDestroyView
 * clears those fields, and onDestroy unregisters the receiver.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadArchiveFragmentImpl extends DownloadArchiveFragment implements HasViews, OnViewChangedListener {
    private View rootView;

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    public DownloadArchiveFragmentImpl() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap scopes the registration made in initBroadcastFilter to
        // injectionHelper; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousContextAwareOnCreate = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initBroadcastFilter(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the receiver stays active across view
        // destruction and recreation.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        OnViewChangedNotifier.replaceNotifier(previousContextAwareOnCreate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so every caller has to
        // null-check the result.
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base fragment's view if it returns one; otherwise fragment_download is
        // inflated.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_download, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        listView = null;
        clearEditBar = null;
        deleteBar = null;
    }

    private final IntentFilter filter = new IntentFilter();
    /**
     * Each download-complete broadcast makes reload reread the records and rebroadcast the total.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    private void initBroadcastFilter(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        filter.addAction("com.alnedex.hmread.ACTION_DOWNLOAD_COMPLETE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only now that rootView is set, so the lookups find the views.
        injectionHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (ListView) hasViews.internalFindViewById(android.R.id.list);
        clearEditBar = hasViews.internalFindViewById(R.id.bar_clear_edit);
        deleteBar = hasViews.internalFindViewById(R.id.bar_delete);
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Takes the clicked record from the adapter by position and opens its
                    // downloaded detail screen.
                    DownloadArchiveFragmentImpl.this.openRecord(((AudioDownloadRecord) adapterView.getAdapter().getItem(position)));
                }
            });
        }
        // The bars start hidden every time the view is created.
        hideBars();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
