/*
 * Base list adapter that keeps the items list, the Context and a LayoutInflater for subclasses'
 * getView, plus count, lookup and removal helpers that call notifyDataSetChanged after a change.
 */
package com.alnedex.hmreader.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.iflytek.lab.util.ListUtils;

import java.util.List;

/**
 * Description: Adapter Base
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;

    protected SimpleListAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public int getSize() {
        return ListUtils.size(items);
    }

    public void clear() {
        // Drops the reference instead of emptying the list, so a list shared with the caller keeps
        // its elements.
        items = null;
        notifyDataSetChanged();
    }

    public void removeItemAt(int location) {
        if (items != null) {
            // An out-of-range index is ignored, and no notification is sent.
            if (location >= 0 && location < items.size()) {
                items.remove(location);
                notifyDataSetChanged();
            }
        }
    }

    public void removeItem(T item) {
        if (items != null && item != null) {
            // Removal goes by the list's equals match, and a notification is sent only when an
            // element was actually removed.
            if (items.remove(item)) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return ListUtils.size(items);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.getItem(items, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
