/*
 * Wires BookmarkListFragment to its layout. It reads the book from the arguments during onCreate
 * and inflates the bookmark layout when the parent supplies no view. After onViewCreated it looks
 * up the list and empty views, sets the row click handler and starts the presenter. View lookups
 * go through internalFindViewById against the root view kept here, which onDestroyView clears
 * along with the view references.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.IBook;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookmarkListFragmentBinder
    extends BookmarkListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so initInjection registers with it, then restores
        // the previous one so later registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, i.e. before onCreateView or after onDestroyView.
        if (rootView == null) {
            return (null);
        }
        return (T)(rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_bookmark when the parent's onCreateView returns null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Dropping the view references lets the old views be collected; onViewChanged sets them
        // again for the next view.
        this.listView = null;
        this.emptyView = null;
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged only after the base class has handled the new view.
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.listView = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        this.emptyView = ((View) hasViews.internalFindViewById(android.R.id.empty));
        ListView listView = this.listView;
        if (listView!= null) {
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Takes the Bookmark from the list's own adapter, so it matches whatever list
                    // showBookmarks last set.
                    jumpToBookmark(((Bookmark) adapterView.getAdapter().getItem(i)));
                }

            });
        }
        // Runs on every view creation, so each new view gets a new presenter that reloads the
        // bookmarks.
        initPresenter();
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle!= null) {
            // A missing key leaves book null, and that null is what the presenter's load receives.
            if (bundle.containsKey("book")) {
                this.book = ((IBook) bundle.getSerializable("book"));
            }
        }
    }
}
