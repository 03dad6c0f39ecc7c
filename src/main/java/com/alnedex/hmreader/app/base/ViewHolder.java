/*
 * Caches an inflated list-item view and the child views looked up in it, storing itself as the
 * root view's tag so an adapter can reuse both. obtain inflates a new layout only when convertView
 * is null and otherwise returns the holder kept in the recycled view's tag. The setter helpers
 * look children up through findView's cache and skip ids that are not found.
 */
package com.alnedex.hmreader.app.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {

    private View convertView;
    private SparseArray<View> views = new SparseArray<>();

    private ViewHolder(Context context, View convertView, ViewGroup parent, int layoutRes) {
        // The root is always freshly inflated from layoutRes rather than taken from the
        // convertView argument; attachToRoot false leaves adding it to parent to the caller, and
        // tagging it lets obtain recover this holder later.
        this.convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        this.convertView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutRes) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, convertView, parent, layoutRes);
        } else {
            // A recycled view must have been tagged by this class, or the cast fails.
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A stored null reads back as null, so an id that is not in the layout is searched again
        // on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view class, or a
        // ClassCastException is raised at the call site.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView textView = findView(viewId);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setTextResource(int viewId, int textResId) {
        TextView textView = findView(viewId);
        if (textView != null) {
            textView.setText(textResId);
        }
    }

    public void setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * Unlike obtain, this always inflates a new holder, whatever convertView is.
     */
    public static ViewHolder create(Context context, View convertView, ViewGroup parent, int layoutRes) {
        return new ViewHolder(context, convertView, parent, layoutRes);
    }

}
