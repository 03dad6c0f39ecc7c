/*
 * Base for cursor-backed list adapters that add a multi-select mode tracked by row _id strings. It
 * maps named cursor columns to view ids, resolving column positions whenever the cursor changes
 * and caching each row's target views by row view. Subclasses implement deleteSelected and
 * deleteAll. After deleting a task they can call removeRecord, which deletes or hides its
 * AudioDownloadRecord depending on how many downloaded items and tasks still share its outer id
 * and type.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.download.localdata.AudioDownloadRecordStore;
import com.alnedex.hmreader.common.download.DownloadContract;
import com.alnedex.hmreader.common.download.DownloadedContract;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class SelectableCursorAdapter extends ResourceCursorAdapter {

    protected Context context;

    protected boolean selectionMode;

    protected SelectionListener selectionListener;

    /**
     * Position of _id in the constructor's cursor. It stays 0 when that cursor is null.
     */
    protected int idColumn;

    /**
     * Decoded once per adapter from the placeholder resource, for subclasses to use.
     */
    protected Bitmap placeholderBitmap;

    private ViewBinder viewBinder;

    private CursorConverter converter;

    private String[] columnNames;

    /**
     * Cursor positions parallel to columnNames and columnIds. This is null while there is no
     * cursor.
     */
    protected int[] columnIndexes;

    protected int[] columnIds;

    private int convertColumn = -1;

    /**
     * Maps each inflated row view to the views found for columnIds. Weak keys let row views be
     * collected without removing entries by hand.
     */
    private final WeakHashMap<View, View[]> viewsCache = new WeakHashMap<>();

    /**
     * Ids of selected rows. Because this is a list, contains and remove scan it linearly, and
     * toggleSelection keeps each id at most once.
     */
    protected List<String> selectedIds = new ArrayList<>();

    public SelectableCursorAdapter(Context context, int layout, Cursor c, String[] columnNames, int[] columnIds) {
        super(context, layout, c);
        this.context = context;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_loading_placeholder);
        if (c != null) {
            idColumn = c.getColumnIndex("_id");
        }
        this.columnIds = columnIds;
        this.columnNames = columnNames;
        resolveColumns(columnNames);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cacheViews(super.newView(context, cursor, parent));
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return cacheViews(super.newDropDownView(context, cursor, parent));
    }

    private View cacheViews(View result) {
        // Entry i holds the view for columnIds[i], or null when the layout lacks that id; bindView
        // skips such entries.
        final int length = columnIds.length;
        final View[] views = new View[length];

        for (int i = 0; i < length; i++) {
            views[i] = result.findViewById(columnIds[i]);
        }

        viewsCache.put(result, views);
        return result;

    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final View[] views = viewsCache.get(view);
        final ViewBinder binder = viewBinder;
        final int count = columnIds.length;
        final int[] from = columnIndexes;

        for (int i = 0; i < count; i++) {
            final View v = views[i];
            if (v != null) {
                boolean bound = false;
                if (binder != null) {
                    // A binder that returns true takes over the view. Otherwise the column's
                    // string, with null turned into an empty string, goes to a TextView as text or
                    // to an ImageView as an image, and any other view type throws
                    // IllegalStateException.
                    bound = binder.setViewValue(v, cursor, from[i]);
                }
                if (!bound) {
                    String text = cursor.getString(from[i]);
                    if (text == null) {
                        text = "";
                    }
                    if (v instanceof TextView) {
                        setTextValue((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        setImageValue((ImageView) v, text);
                    } else {
                        throw new IllegalStateException(v.getClass().getName() +
                                " is not a  view that can be bounds by this SimpleCursorAdapter");
                    }
                }
            }
        }
    }

    public void setImageValue(ImageView v, String value) {
        try {
            // A value that parses as an integer is used as a resource id. Any other text,
            // including an empty string, is parsed as a URI instead.
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            v.setImageURI(Uri.parse(value));
        }
    }

    public void setTextValue(TextView v, String text) {
        v.setText(text);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Precedence is the converter if set, then the column at convertColumn if it is 0 or more,
        // then the base class conversion.
        return converter != null ? converter.convert(cursor) :
                convertColumn > -1 ?cursor.getString(convertColumn) :
                        super.convertToString(cursor);
    }

    private void resolveColumns(String[] from) {
        final Cursor cursor = getCursor();
        if (cursor != null) {
            final int count = from.length;
            // The index array is reused when the column count is unchanged. getColumnIndexOrThrow
            // throws IllegalArgumentException for a name the cursor lacks; for example, from
            // {"title"} on a cursor with title at position 2 gives {2}.
            if (columnIndexes == null || columnIndexes.length != count) {
                columnIndexes = new int[count];
            }
            for (int i = 0; i < count; i++) {
                columnIndexes[i] = cursor.getColumnIndexOrThrow(from[i]);
            }
        } else {
            columnIndexes = null;
        }
    }

    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        // Column positions are resolved again because the new cursor may order its columns
        // differently.
        resolveColumns(columnNames);
    }

    public abstract void deleteSelected();

    public abstract void deleteAll();

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Entering selection mode starts with nothing selected, while leaving it keeps selectedIds
        // as they are. Either way the rows are redrawn to show or hide checkboxes.
        if (selectionMode) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the current selection.
     */
    public void resetItems() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    protected void toggleSelection(String id) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        // Redrawing updates the checkbox images, and callers report the new count themselves.
        notifyDataSetChanged();
    }

    /**
     * Counts rows in the downloaded-items provider with the given outer id and type. A null cursor
     * counts as 0.
     */
    protected int countRecordsByOuter(String outerId, String outerType) {
        Cursor cursor = HMApp.getApp().getContentResolver().query(DownloadedContract.contentUri,
                null,
                "outer_id=? AND outer_type=?",
                new String[]{outerId, outerType},
                null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Same count over the download task provider, which holds the task rows.
     */
    protected int countTasksByOuter(String outerId, String outerType) {
        Cursor cursor = HMApp.getApp().getContentResolver().query(DownloadContract.contentUri,
                null,
                "outer_id=? AND outer_type=?",
                new String[]{outerId, outerType},
                null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * The cursor must sit on a row with outer_id and outer_type columns. The record is touched
     * only when no downloaded items share that pair.
     */
    protected void removeRecord(Cursor cursor) {
        String outerId = cursor.getString(cursor.getColumnIndex("outer_id"));
        String outerType = cursor.getString(cursor.getColumnIndex("outer_type"));
        int countOfRecords = countRecordsByOuter(outerId, outerType);
        int countOfTasks = countTasksByOuter(outerId, outerType);
        if (countOfRecords == 0) {
            AudioDownloadRecord record = AudioDownloadRecordStore.getInstance().findByOuterId(outerId, outerType);
            if (record != null) {
                // Example: 0 downloaded items and 2 remaining tasks hide the record by setting
                // visibility false, while 0 and 0 delete it. A missing record changes nothing.
                if (countOfTasks == 0) {
                    AudioDownloadRecordStore.getInstance().delete(record);
                } else {
                    record.setVisibility(false);
                    AudioDownloadRecordStore.getInstance().update(record);
                }
            }
        }
    }

    /**
     * Told the selected count after each toggle made by a row click.
     */
    public interface SelectionListener {
        void onCountChanged(int count);
    }

    /**
     * Returns true when it has bound the view itself, so the default text or image binding is
     * skipped.
     */
    public interface ViewBinder {
        boolean setViewValue(View view, Cursor cursor, int columnIndex);
    }

    /**
     * Supplies convertToString's result ahead of any column-based conversion.
     */
    public interface CursorConverter {
        CharSequence convert(Cursor cursor);
    }

}
