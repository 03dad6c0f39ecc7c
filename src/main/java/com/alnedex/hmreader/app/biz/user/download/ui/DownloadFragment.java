/*
 * Lists download tasks from the download content provider whose status lies outside 200 to 299 and
 * whose visibility is 1, using a DownloadingAdapter. onViewCreated wires the clear button and then
 * calls refreshData. refreshData runs the query asynchronously through a lazily created
 * AsyncQueryHandler. Each completed query replaces the adapter, links its selection count to the
 * clear-all button, and either shows the empty view or attaches the adapter to the list.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.download.DownloadContract;

public class DownloadFragment extends BaseDownloadFragment {

    /**
     * Created on the first refreshData call and reused afterwards, so later refreshes issue new
     * queries on the same handler.
     */
    private AsyncQueryHandler queryHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners();
        refreshData();
    }

    private void bindClickListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation dialog whose right button carries no listener, while the left one
                // calls showEmptyState.
                AlertDialog dialog = new AlertDialog(context);
                dialog.setMessage(R.string.clear_downloading_task);
                dialog.setRightButton(R.string.cancel);
                dialog.setLeftButton(R.string.cancel_empty, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEmptyState();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void refreshData() {
        String[] projection = new String[]{"_id", "thumbnail", "title", "duration", "status", "current_bytes", "total_bytes", "control"};
        if (queryHandler == null) {
            queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor c) {
                    if (c != null) {
                        // Every completed query builds a fresh adapter around the new cursor
                        // instead of swapping the cursor into the old one. A null cursor leaves
                        // the current list untouched.
                        adapter = new DownloadingAdapter(context, R.layout.item_list_downloading, c);
                        adapter.setSelectionListener(new SelectableCursorAdapter.SelectionListener() {
                            @Override
                            public void onCountChanged(int count) {
                                // A count of 0 disables the button. For example, three selected
                                // rows enable it and format delete_selected with 3.
                                clearAllButton.setEnabled(count != 0);
                                clearAllButton.setText(getString(R.string.delete_selected, count));
                            }
                        });
                        if (adapter.isEmpty()) {
                            showEmptyView(R.drawable.empty_download, R.string.empty_downloading);
                        } else {
                            hideEmptyView();
                            listView.setAdapter(adapter);
                        }
                    }
                }
            };
        }
        // Token 0 and a null cookie are passed because onQueryComplete ignores both. The filter
        // excludes statuses 200 to 299 inclusive and rows whose visibility is not 1, and results
        // are ordered by last_modified ascending.
        queryHandler.startQuery(0, null, DownloadContract.contentUri, projection,
                "((status<200) OR (status>=300)) AND visibility=1", null, "last_modified");
    }
}
