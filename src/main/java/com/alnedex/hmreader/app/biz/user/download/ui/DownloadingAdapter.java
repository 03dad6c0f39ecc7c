/*
 * Binds rows of the download task cursor to list items with a title, duration, size and a round
 * progress bar. Taps on the bar become writes of the task's control column through the content
 * resolver. It passes empty column mappings to SelectableCursorAdapter, so all row content is set
 * here from column indexes looked up once in the constructor. Selection mode, kept by the base
 * class, adds a checkbox and row-level toggling. The delete methods remove each task's file, its
 * provider row and, through removeRecord, its parent record when nothing else refers to it.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.RoundProgressBar;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.download.DownloadContract;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadingAdapter extends SelectableCursorAdapter {

    /**
     * Column positions in the constructor's cursor. Each is -1 if that column is absent, because
     * getColumnIndex does not throw for a missing name.
     */
    private int titleIndex;
    private int durationIndex;
    private int statusIndex;
    private int controlIndex;
    private int currentBytesIndex;
    private int totalBytesIndex;

    public DownloadingAdapter(Context context, int layout, Cursor c) {
        // Empty names and ids mean the base class resolves and caches no views, so its own
        // bindView loop runs zero times.
        super(context, layout, c, new String[]{}, new int[]{});
        initColumnIndexes(c);
    }

    private void initColumnIndexes(Cursor c) {
        if (c != null) {
            try {
                titleIndex = c.getColumnIndex("title");
                durationIndex = c.getColumnIndex("duration");
                statusIndex = c.getColumnIndex("status");
                currentBytesIndex = c.getColumnIndex("current_bytes");
                totalBytesIndex = c.getColumnIndex("total_bytes");
                controlIndex = c.getColumnIndex("control");
            } catch (Exception e) {
                // Any exception during lookup is wrapped with a localized message and reported,
                // and indexes not yet assigned stay 0.
                String msg = HMApp.getApp().getString(R.string.downloading_query_sqlite);
                ExceptionHandler.handle("error.downloading", new Exception(msg, e));
            }
        }
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        // The base newView inflates the layout and registers its empty view cache. The holder then
        // keeps the child views in the tag so bindView needs no findViewById.
        View view = super.newView(context, c, parent);
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.durationView = (TextView) view.findViewById(R.id.duration);
        holder.sizeView = (TextView) view.findViewById(R.id.size);
        holder.progressBar = (RoundProgressBar) view.findViewById(R.id.progbar);
        holder.statusView = (TextView) view.findViewById(R.id.status);
        // rowIdView holds the bound row's _id as text. The click listener reads it at click time,
        // so a recycled row acts on whichever task it currently shows.
        holder.rowIdView = (TextView) view.findViewById(R.id.rowId);
        holder.selectView = (ImageView) view.findViewById(R.id.select);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Kept as a string because selectedIds stores strings.
        final String id = cursor.getString(idColumn);
        holder.titleView.setText(cursor.getString(titleIndex));
        holder.durationView.setText(context.getString(R.string.duration, cursor.getString(durationIndex)));
        holder.rowIdView.setText(String.valueOf(cursor.getLong(idColumn)));
        holder.progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 3 is what bindView sets for paused tasks and for any task whose control
                // is non-zero. Tapping such a bar writes control 0. Tapping a bar in any other
                // state writes control 1, which makes the next bind of that row show status 3.
                if (holder.progressBar.getStatus() == 3) {
                    if (IflyHelper.isConnectNetwork(context)) {
                        // On Wi-Fi the update is written at once. On another connection the user
                        // must confirm in a dialog first, and with no connection only a toast is
                        // shown.
                        if (IflyHelper.isWifiConnect(context)) {
                            Uri uri = Uri.parse(DownloadContract.contentUri + "/" + holder.rowIdView.getText().toString());
                            ContentValues values = new ContentValues();
                            values.put("control", Integer.valueOf(0));
                            DownloadingAdapter.this.context.getContentResolver().update(uri, values, null, null);
                        } else {
                            AlertDialog dialog = new AlertDialog(context);
                            dialog.setTitle(R.string.internet_warring);
                            dialog.setMessage(R.string.download_tip_message);
                            dialog.setLeftButton(R.string.cancel);
                            dialog.setRightButton(R.string.still_download, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri.parse(DownloadContract.contentUri + "/" + holder.rowIdView.getText().toString());
                                    ContentValues values = new ContentValues();
                                    values.put("control", Integer.valueOf(0));
                                    DownloadingAdapter.this.context.getContentResolver().update(uri, values, null, null);
                                }
                            });
                            dialog.show();
                        }

                    } else {
                        HMToast.show(context, context.getString(R.string.network_not_available));
                    }
                } else {
                    Uri uri = Uri.parse(DownloadContract.contentUri + "/" + holder.rowIdView.getText().toString());
                    ContentValues values = new ContentValues();
                    values.put("control", Integer.valueOf(1));
                    DownloadingAdapter.this.context.getContentResolver().update(uri, values, null, null);
                    holder.progressBar.postInvalidate();
                }
            }

        });
        int control = cursor.getInt(controlIndex);
        if (control == 0) {

        }
        int status = cursor.getInt(statusIndex);
        //设置进度条
        int total = cursor.getInt(totalBytesIndex);
        // The size always shows total_bytes. A finished task gets status 5; any other task has its
        // bar made visible.
        holder.sizeView.setText(Formatter.formatFileSize(this.context, total));
        if (DownloadContract.isFinished(status)) {
            holder.progressBar.setStatus(5);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            int progress = cursor.getInt(currentBytesIndex);
            //不处于控制状态
            if (cursor.getInt(controlIndex) == 0) {
                // With control 0 the bar follows the provider status. A status matching none of
                // these checks keeps the bar's previous status, which a recycled view may carry
                // over from another row.
                if (DownloadContract.isPaused(status)) {
                    holder.progressBar.setStatus(3);
                } else if (DownloadContract.isPending(status)) {
                    holder.progressBar.setStatus(0);
                } else if (DownloadContract.isRunning(status)) {
                    holder.progressBar.setStatus(2);
                } else if (DownloadContract.isFinished(status)) {
                    holder.progressBar.setStatus(5);
                }
                // Example: total 2000 and current 500 give max 2000 and progress 500. A total of 0
                // or less only resets progress to 0 and leaves the previous max in place.
                if (total > 0) {
                    holder.progressBar.setMax(total);
                    holder.progressBar.setProgress(progress);
                } else {
                    holder.progressBar.setProgress(0);
                }
            } else {
                // Any non-zero control forces status 3 whatever the provider status is, and
                // progress is not updated.
                holder.progressBar.setStatus(3);
            }
        }

        // In selection mode the whole row toggles selection and reports the new count; outside it
        // the row has no click listener of its own.
        if (selectionMode) {
            holder.selectView.setVisibility(View.VISIBLE);
            // The checkbox image depends on whether this row's _id string is in selectedIds.
            if (selectedIds.contains(id)) {
                holder.selectView.setImageResource(R.mipmap.checkbox_checked);
            } else {
                holder.selectView.setImageResource(R.mipmap.checkbox_normal);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(id);
                    if (selectionListener != null) {
                        selectionListener.onCountChanged(selectedIds.size());
                    }
                }
            });
        } else {
            holder.selectView.setVisibility(View.GONE);
            // setOnClickListener(null) leaves the view clickable from an earlier listener, so
            // clickability is turned off separately for recycled rows.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }

    /**
     * Child views found once in newView and stored as the row view's tag.
     */
    class ViewHolder {
        TextView titleView;
        TextView durationView;
        TextView sizeView;
        RoundProgressBar progressBar;
        TextView statusView;
        TextView rowIdView;
        ImageView selectView;
    }

    @Override
    public void deleteSelected() {
        // Nothing happens and no listener is told anything when the selection is empty.
        if (selectedIds.isEmpty()) {
            return;
        }
        for (String id : selectedIds) {
            deleteTask(id);
        }
        // The list is refreshed before the selection is cleared, after deleteTask has already
        // removed each selected id from the provider.
        notifyDataSetChanged();
        selectedIds.clear();
    }

    private void deleteTask(String id) {
        ContentResolver resolver = context.getContentResolver();
        // The task URI is the provider URI with the id appended, for example the content URI plus
        // "/42" for id 42.
        Uri uri = Uri.parse(DownloadContract.contentUri + "/" + id);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            // An empty result leaves the cursor after the last row, so an unknown id deletes
            // nothing.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                if (filePath != null) {
                    File file = new File(filePath);
                    // The file is deleted only if the path names an existing regular file. The
                    // delete result is not checked, and the provider row is removed either way.
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
                resolver.delete(uri, null, null);
                // removeRecord runs after the row delete so that countTasksByOuter no longer
                // counts this task. It reads outer_id and outer_type from the cursor fetched
                // before the delete.
                removeRecord(cursor);
            }
            cursor.close();
        }
    }

    @Override
    public void deleteAll() {
        // Queries every row of the provider, without the status and visibility filter the fragment
        // uses for its list.
        Uri uri = DownloadContract.contentUri;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        final List<String> ids = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndex("_id")));
            }
            // Ids are collected and the cursor is closed first. The per-task deletions, each with
            // its own queries, are then handed to CommonExecutor.execute instead of running in
            // this call, and no data-set change is signalled here.
            cursor.close();
            CommonExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (String id : ids) {
                        deleteTask(id);
                    }
                }
            });
        }
    }
}
