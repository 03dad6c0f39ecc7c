/*
 * Generic ListView adapter: getView takes a ViewHolder for layoutId from ViewHolder.obtain, or
 * from ViewHolder.create when obtain returns null, and hands it to the subclass's bindView with
 * the item at that position. The Context is held weakly, and setFixedCount can override the item
 * count.
 */
package com.alnedex.hmreader.app.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iflytek.lab.util.ListUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Description:
 * 标准Adapter，减少adapter的代码书写
 */
public abstract class HolderAdapter<T> extends BaseAdapter {

    protected List<T> items;
    private int layoutId;
    protected WeakReference<Context> contextRef;
    /**
     * 0 means the count follows the items list, and any other value is returned by getCount as it
     * is; for example, fixedCount 5 with 3 items gives 5 rows, and rows 3 and 4 get a view without
     * bindView.
     */
    int fixedCount = 0;//设置固定的item个数
    public boolean enabled = true;


    public HolderAdapter(Context context, List<T> items, int layoutId) {
        this.contextRef = new WeakReference<>(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (fixedCount != 0) ? fixedCount : ListUtils.size(items);
    }

    @Override
    public T getItem(int position) {
        return ListUtils.getItem(items, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns null once the weakly held Context has been collected.
        if (contextRef == null || contextRef.get() == null)
            return null;
        ViewHolder holder = ViewHolder.obtain(contextRef.get(), convertView, parent, layoutId);
        if (holder == null) {
            holder = ViewHolder.create(contextRef.get(), convertView, parent, layoutId);
        }
        // Binds only positions inside the list, so rows beyond it under a fixed count stay
        // unbound.
        if (items != null && position >= 0 && position <= items.size() - 1) {
            bindView(holder, items.get(position), position);
        }
        return holder.getConvertView();
    }

    public abstract void bindView(ViewHolder holder, T item, int position);

    /**
     * items must be non-null here; the list itself is cleared, so any caller still holding that
     * same list also sees it empty.
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setFixedCount(int count) {
        fixedCount = count;
    }

    public int getFixedCount() {
        return fixedCount;
    }

}
