/*
 * Lists the visible downloaded audio files of one record (a book or an author) and manages edit
 * mode for selecting them. refreshData runs an asynchronous query on the downloaded-content
 * provider, filtered to the record's outer id and type and sorted by outer_sort, and passes the
 * result cursor to a DownloadedItemAdapter. A content observer on the download URI posts to a
 * handler that calls refreshData again, so the list follows changes in the provider. The edit and
 * finish menu items switch the adapter's selection mode and show or hide the delete bar with the
 * base class animations. The record comes from the arguments through DownloadedAudioFragmentImpl,
 * which newInstance returns.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.content.AsyncQueryHandler;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.common.download.DownloadContract;
import com.alnedex.hmreader.common.download.DownloadedContract;

/**
 * 下载了的
 */
public class DownloadedAudioFragment extends BaseDownloadFragment {

    private AsyncQueryHandler queryHandler;
    private ChangeObserver observer;
    /**
     * Stays true until the first non-empty result attaches the adapter to the list; after that,
     * results are swapped into the existing adapter.
     */
    private boolean firstLoad = true;

    /**
     * Every message, whatever its content, triggers a full refreshData.
     */
    private Handler changeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshData();
        }
    };

    View clearEditBar;
    View deleteBar2;
    TextView deleteButton;
    TextView selectAllButton;
    AudioDownloadRecord record;

    private MenuItem editMenuItem, finishMenuItem;

    /**
     * The record is passed as a parcelable argument under the key "record"; the subclass reads it
     * back in onCreate.
     */
    public static Fragment newInstance(AudioDownloadRecord record) {
        Fragment fragment = new DownloadedAudioFragmentImpl();
        Bundle args = new Bundle();
        args.putParcelable("record", record);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observer = new ChangeObserver(changeHandler);
        // Watches the download URI and all its descendants, while refreshData queries the
        // downloaded URI. The observer is unregistered in onDestroy.
        getActivity().getContentResolver().registerContentObserver(DownloadContract.contentUri, true, observer);
        setHasOptionsMenu(true);
    }

    void hideBars() {
        if (clearEditBar != null)
            clearEditBar.setVisibility(View.GONE);
        if (deleteBar2 != null)
            deleteBar2.setVisibility(View.GONE);
    }

    /**
     * Confirming only resets edit mode.
     */
    void showClearListDialog() {
        AlertDialog dialog = new AlertDialog(context);
        dialog.setMessage(R.string.clear_downloaded_list);
        dialog.setRightButton(R.string.cancel);
        dialog.setLeftButton(R.string.delete_all, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEditMode();
            }
        });
        dialog.show();
    }

    @Override
    protected void refreshData() {
        // These are the columns DownloadedItemAdapter reads, either by cached index or by name.
        String[] projection = new String[]{"_id", "title",
                "description", "total_bytes", "_data",
                "duration", "last_modified", "outer_item_id",
                "outer_id"};
        // Created once and then reused, so every completion updates this fragment's single adapter
        // field.
        if (queryHandler == null) {
            queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor c) {
                    super.onQueryComplete(token, cookie, c);
                    // The adapter is built once, from the first result cursor. Later results reach
                    // it through changeCursor, which closes the previous cursor.
                    if (adapter == null)
                        adapter = new DownloadedItemAdapter(context, record, R.layout.item_list_downloaded, c);
                    else
                        adapter.changeCursor(c);
                    // The listener is set again on each result. The delete button shows the
                    // selected count, so three selected rows give the delete_selected text with 3,
                    // and a count of 0 disables the button.
                    adapter.setSelectionListener(new SelectableCursorAdapter.SelectionListener() {
                        @Override
                        public void onCountChanged(int count) {
                            deleteButton.setEnabled(count != 0);
                            deleteButton.setText(getString(R.string.delete_selected, count));
                        }
                    });
                    if (adapter.isEmpty()) {
                        showEmptyView(R.drawable.empty_download, R.string.empty_download);
                    } else {
                        hideEmptyView();
                        // The first non-empty result attaches the adapter. On API 11 and later,
                        // later results are swapped into it; on older versions the adapter is
                        // attached again.
                        if (firstLoad && listView != null) {
                            listView.setAdapter(adapter);
                            firstLoad = false;
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                if (adapter != null && c != null) {
                                    adapter.swapCursor(c);
                                }
                            } else {
                                if (listView != null && adapter != null) {
                                    listView.setAdapter(adapter);
                                }
                            }
                        }
                    }
                }
            };
        }
        // Limits the query to visible rows (visibility 1) of this record only.
        String selection = "visibility=? AND outer_id=? AND outer_type=?";
        String[] selectionArgs = new String[]{String.valueOf(1), record.getOuterId(), record.getOuterType()};
        queryHandler.startQuery(0, null, DownloadedContract.contentUri, projection, selection,
                selectionArgs, "outer_sort ASC");
    }

    /**
     * Confirming leaves edit mode: selection mode is turned off, the edit item is shown, the
     * finish item is hidden, and the delete bar hides with the exit animation. Nothing happens if
     * no adapter exists yet.
     */
    public void showDeleteAllDialog() {
        AlertDialog dialog = new AlertDialog(context);
        dialog.setMessage(R.string.clear_downloaded_list);
        dialog.setRightButton(R.string.cancel);
        dialog.setLeftButton(R.string.delete_all, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    resetEditMode();
                    adapter.setSelectionMode(false);
                    editMenuItem.setVisible(true);
                    finishMenuItem.setVisible(false);
                    deleteBar2.setVisibility(View.GONE);
                    deleteBar2.startAnimation(exitAnimation);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        getActivity().getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    /**
     * Passes every change notification to the handler as message 0; the same handler also
     * dispatches the observer's callbacks.
     */
    private class ChangeObserver extends ContentObserver {

        private Handler handler;

        ChangeObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(0);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_downloaded, menu);
        // The items are kept so edit-mode changes can swap them; finish stays hidden until edit is
        // chosen.
        editMenuItem = menu.findItem(R.id.edit);
        finishMenuItem = menu.findItem(R.id.finish);
        finishMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit enters selection mode showing zero selected, so delete starts out disabled. This
        // branch needs the adapter and the bar views to exist.
        if (item.getItemId() == R.id.edit) {
            editMenuItem.setVisible(false);
            finishMenuItem.setVisible(true);
            adapter.setSelectionMode(true);
            deleteButton.setText(getString(R.string.delete_selected, 0));
            editButton.setText(R.string.cancel);
            deleteButton.setEnabled(false);
            deleteBar2.setVisibility(View.VISIBLE);
            deleteBar2.startAnimation(enterAnimation);
        }else if (item.getItemId() == R.id.btn_quick){

        }else if (item.getItemId() == R.id.finish){
            // Finish leaves selection mode but does not clear the selected ids here.
            editMenuItem.setVisible(true);
            finishMenuItem.setVisible(false);
            adapter.setSelectionMode(false);
            deleteBar2.setVisibility(View.GONE);
            deleteBar2.startAnimation(exitAnimation);
        }
        return super.onOptionsItemSelected(item);
    }
}
