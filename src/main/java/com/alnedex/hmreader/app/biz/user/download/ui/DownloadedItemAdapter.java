/*
 * Cursor adapter for one record's downloaded audio rows. It shows the title, size and duration of
 * each row, adds a selection checkbox in selection mode, and deletes rows together with their
 * files. Column indices are read once from the constructor's cursor. Clicking a row in selection
 * mode toggles its id in the selection set inherited from SelectableCursorAdapter and reports the
 * count. Outside selection mode, a click checks that the file exists and then looks up related
 * data by outer type. deleteSelected and deleteAll both go through deleteDownload, which removes
 * the file on a background executor, deletes the provider row and calls removeRecord.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog.model.data.AudioCatalogRepository;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.common.download.DownloadedContract;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedItemAdapter extends SelectableCursorAdapter {

    private int titleIndex;
    private int totalBytesIndex;
    private int durationIndex;

    private AudioDownloadRecord record;

    public DownloadedItemAdapter(Context context, AudioDownloadRecord record, int layout, Cursor c) {
        // The from and to arrays are empty because bindView fills every view by hand.
        super(context, layout, c, new String[]{}, new int[]{});
        this.record = record;
        initColumnIndices(c);
    }

    /**
     * The indices come only from this first cursor, so any cursor passed later must share the same
     * column layout. With a null cursor the indices stay at their defaults.
     */
    private void initColumnIndices(Cursor c) {
        if (c != null) {
            this.idColumn = c.getColumnIndex("_id");
            this.titleIndex = c.getColumnIndex("title");
            this.totalBytesIndex = c.getColumnIndex("total_bytes");
            this.durationIndex = c.getColumnIndex("duration");
        }
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // The holder is stored in the tag so bindView reuses the looked-up views instead of
        // finding them again.
        ViewHolder holder = new ViewHolder();
        holder.rowIdView = (TextView) view.findViewById(R.id.rowId);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.durationView = (TextView) view.findViewById(R.id.duration);
        holder.sizeView = (TextView) view.findViewById(R.id.size);
        holder.selectView = (ImageView) view.findViewById(R.id.select);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (cursor != null) {
            // _data, outer_id and outer_item_id are looked up by name on each bind; the other
            // columns use the cached indices.
            final String id = cursor.getString(idColumn);
            final String dataPath = cursor.getString(cursor.getColumnIndex("_data"));
            String title = cursor.getString(titleIndex);
            final String outerId = cursor.getString(cursor.getColumnIndex("outer_id"));
            final String outerItemId = cursor.getString(cursor.getColumnIndex("outer_item_id"));
            holder.rowIdView.setText(id);
            holder.titleView.setText(title);
            // The byte count is formatted with the platform file-size formatter and placed in the
            // audio_sum_size text.
            String size = Formatter.formatFileSize(context, cursor.getLong(totalBytesIndex));
            holder.sizeView.setText(context.getString(R.string.audio_sum_size, size));
            holder.durationView.setText(context.getString(R.string.duration, cursor.getString(durationIndex)));
            // The click listener is replaced on every bind, so a mode change takes effect on rows
            // as they are rebound.
            if (selectionMode) {
                holder.selectView.setVisibility(View.VISIBLE);
                if (selectedIds.contains(id))
                    holder.selectView.setImageResource(R.mipmap.checkbox_checked);
                else
                    holder.selectView.setImageResource(R.mipmap.checkbox_normal);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the toggle the new selection size is reported; selecting a second
                        // row, for example, reports 2.
                        toggleSelection(id);
                        if (selectionListener != null)
                            selectionListener.onCountChanged(selectedIds.size());
                    }
                });
            } else {
                holder.selectView.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File file = new File(dataPath);
                        // When the file is missing, a toast is shown only if the context is an
                        // Activity, and the click ends there.
                        if (!file.exists()) {
                            if (context instanceof Activity) {
                                HMToast.show(context, context.getString(R.string.file_not_found));
                            }
                            return;
                        }
                        // For author records, collects the outer_item_id of every visible row
                        // belonging to this record.
                        if ("author".equals(record.getOuterType())) {
                            String[] projection = {"_id", "outer_type", "outer_id", "outer_item_id"};
                            String selection = "visibility=? AND outer_id=? AND outer_type=?";
                            String[] selectionArgs = new String[]{String.valueOf(1), record.getOuterId(), record.getOuterType()};
                            Cursor c = context.getContentResolver().query(DownloadedContract.contentUri, projection,
                                    selection, selectionArgs, null);
                            if (c != null) {
                                List<String> list = new ArrayList<>();
                                while (c.moveToNext()) {
                                    list.add(c.getString(c.getColumnIndex("outer_item_id")));
                                }
                                c.close();
                            }
                        } else if ("book".equals(record.getOuterType())) {
                            // For book records, finds the book by outer id, then looks up the
                            // chapter whose number is outer_item_id parsed as an int. Errors go to
                            // a handler with an empty body.
                            BookShelfModules.getInstance().findBookById(outerId).subscribe(new Consumer() {
                                                                                           @Override
                                                                                           public void accept(Object o) throws Exception {
                                                                                               loadChapter((IBook) o);
                                                                                           }

                                                                                           public void loadChapter(IBook book) throws Exception {

                                                                                               AudioCatalogRepository.getInstance().findChapter((Book) book, Integer.parseInt(outerItemId));
                                                                                           }
                                                                                       },
                                    new Consumer() {
                                        @Override
                                        public void accept(Object o) throws Exception {
                                            onError((Throwable) o);
                                        }

                                        public void onError(Throwable error) throws Exception {
                                        }
                                    });
                        }

                    }
                });
            }
        }
    }

    @Override
    public void deleteSelected() {
        // Deletes each selected id in turn, then notifies the list and clears the selection. With
        // nothing selected, nothing happens.
        if (!selectedIds.isEmpty()) {
            for (String id : selectedIds) {
                deleteDownload(id);
            }
            notifyDataSetChanged();
            selectedIds.clear();
        }
    }

    /**
     * Locates the row by appending the id to the content URI; id 42, for example, gives contentUri
     * plus "/42". The file is deleted on CommonExecutor, so that may finish after the provider row
     * is gone. If no row is found, nothing is deleted.
     */
    private void deleteDownload(String id) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(DownloadedContract.contentUri + "/" + id);
        Cursor c = resolver.query(uri, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                String path = c.getString(c.getColumnIndex("_data"));
                if (path != null) {
                    final File file = new File(path);
                    // Only an existing regular file is deleted. A directory or a missing path
                    // skips file removal, but the provider row is still deleted.
                    if (file.exists() && file.isFile()) {
                        CommonExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                file.delete();
                            }
                        });
                    }
                }
                resolver.delete(uri, null, null);
                // The base class's removeRecord receives the cursor positioned on the deleted row.
                removeRecord(c);
            }
            c.close();
        }
    }

    /**
     * The query selects only this record's visible rows, so rows of other records are kept.
     */
    @Override
    public void deleteAll() {
        ContentResolver resolver = context.getContentResolver();
        String selection = "visibility=? AND outer_id=? AND outer_type=?";
        String[] selectionArgs = new String[]{String.valueOf(1), record.getOuterId(), record.getOuterType()};
        // Fetches only the ids; each id is then deleted with its own query through deleteDownload.
        Cursor c = resolver.query(DownloadedContract.contentUri, new String[]{"_id"}, selection, selectionArgs, null);
        if (c != null) {
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("_id"));
                deleteDownload(id);
            }
            c.close();
        }
    }

    /**
     * Holds the row views found once in newView, so bindView can reach them through the view's
     * tag.
     */
    private class ViewHolder {
        TextView rowIdView;
        TextView titleView;
        TextView durationView;
        TextView sizeView;
        ImageView selectView;
    }

}
