/*
 * Drives a RecyclerView from a list of ItemData by looking up, for each position, a delegate
 * registered under that item's type. getItemViewType reads the type from the list,
 * onCreateViewHolder asks that type's delegate to build a view and wraps it in a plain holder, and
 * onBindViewHolder passes the holder's view, the item's data, the ItemData and the position back
 * to the same delegate. Every type in the list needs a registered delegate before the RecyclerView
 * asks for views, or an IllegalStateException is thrown. The list is held by reference, and edits
 * made through it or through deleteItemDataByType reach the screen only after the caller notifies.
 */
package com.iflytek.lab.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommonViewAdapter extends RecyclerView.Adapter {

    /**
     * Delegates keyed by view type; registering a type again replaces the earlier delegate.
     */
    private SparseArray<IItemDelegate> mDelegateMap = new SparseArray<>();

    protected List<ItemData> mItemDataList;

    /**
     * Set when the adapter is attached and null before that.
     */
    protected RecyclerView mRecyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    public void setItemDataList(List<ItemData> dataList) {
        // A null list becomes an empty one so position lookups never hit null; before the first
        // call getItemCount still reports 0.
        this.mItemDataList = dataList == null ? new ArrayList<ItemData>() : dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        IItemDelegate delegate = mDelegateMap.get(viewType);
        if (delegate == null) {
            throw new IllegalStateException("you should register a IItemDelegate for view type " + viewType);
        }
        View itemView = delegate.onCreateItemView(parent.getContext(), parent);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        // Views built in code often have no layout params yet. A ViewGroup with exactly one child
        // takes that child's width and height, e.g. a child of MATCH_PARENT by WRAP_CONTENT sizes
        // the item the same way; other views are left for RecyclerView to give default params.
        if (lp == null) {
            if (itemView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) itemView;
                int childCount = vg.getChildCount();
                if (childCount == 1) {
                    ViewGroup.LayoutParams childLp = vg.getChildAt(0).getLayoutParams();
                    itemView.setLayoutParams(new RecyclerView.LayoutParams(childLp.width, childLp.height));
                }
            }
        } else if (!(lp instanceof RecyclerView.LayoutParams)) {
            itemView.setLayoutParams(new RecyclerView.LayoutParams(lp.width, lp.height));
        }
        // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the view.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the list at this position, so it must match the type the
        // holder was created for.
        int itemType = this.getItemViewType(position);
        IItemDelegate delegate = mDelegateMap.get(itemType);
        if (delegate == null) {
            throw new IllegalStateException("you should register a IItemDelegate for view type " + itemType);
        }
        View itemView = holder.itemView;
        ItemData itemData = mItemDataList.get(position);
        delegate.onBindData(itemView, itemData.getData(), itemData, position);
    }

    @Override
    public int getItemViewType(int position) {
        return mItemDataList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mItemDataList == null ? 0 : mItemDataList.size();
    }

    /**
     * Registers a custom delegate when the view needs more than a Context to build or binds in its
     * own way.
     */
    public <VIEW extends View, DATA> void registerItemTypeDelegate(int viewType, IItemDelegate<VIEW, DATA> delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate cannot be null");
        } else {
            mDelegateMap.put(viewType, delegate);
        }
    }

    /**
     * The view class must have a public constructor taking only a Context; if lookup or
     * construction fails, an IllegalStateException carrying the cause is thrown.
     */
    public <VIEW extends View & IDataBinder<DATA>, DATA> void registerItemType(int viewType, final Class<VIEW> viewClass) {
        if (viewClass == null) {
            throw new IllegalArgumentException("viewClass cannot be null");
        }
        // The delegate's default onBindData calls the view's bindData, since VIEW implements
        // IDataBinder. The constructor is looked up by reflection each time a holder is created.
        mDelegateMap.put(viewType, new IItemDelegate<VIEW, DATA>() {
            @Override
            protected VIEW onCreateItemView(Context context, ViewGroup parent) {
                VIEW view = null;
                try {
                    Constructor<VIEW> constructor = viewClass.getConstructor(Context.class);
                    view = constructor.newInstance(context);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create item view of " + viewClass.getName(), e);
                }
                return view;
            }
        });
    }

    /**
     * 删除指定类型的 ItemData
     */
    public void deleteItemDataByType(int type) {
        // Removes matching items in place through the iterator, which avoids
        // ConcurrentModificationException; no notify is sent, so the caller must refresh the
        // adapter.
        if (mItemDataList != null && mItemDataList.size() > 0) {
            Iterator<ItemData> iterator = mItemDataList.iterator();
            while (iterator.hasNext()) {
                ItemData itemData = iterator.next();
                if (itemData.getType() == type) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made to it affect what this adapter shows.
     */
    public List<ItemData> getItemDataList() {
        return mItemDataList;
    }
}
