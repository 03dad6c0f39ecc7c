/*
 * Wraps another adapter and adds one footer view after its items. Positions below the inner
 * adapter's count go unchanged to the inner adapter, and the extra last position gets the reserved
 * footer type, whose holder wraps the footer view. The inner adapter's change events pass through
 * an observer with the same positions, which stay valid because the footer comes after them.
 * Setting a new inner adapter moves the observer and refreshes everything.
 */
package com.iflytek.lab.widget.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FooterAdapter extends RecyclerView.Adapter {

    /**
     * The inner adapter must not use this value as a view type, or its items would be given footer
     * holders.
     */
    private static final int ITEM_TYPE_FOOTER = -1024;

    private View mFooterView;

    private RecyclerView.Adapter mInnerAdapter;

    private RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            FooterAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            FooterAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            FooterAdapter.this.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            FooterAdapter.this.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            FooterAdapter.this.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Passed on as one move from fromPosition to toPosition.
            FooterAdapter.this.notifyItemMoved(fromPosition, toPosition);
        }
    };

    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View footerView) {
        this.mFooterView = footerView;
        this.notifyDataSetChanged();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void setInnerAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is unregistered first so its later changes stop refreshing this one.
        if (mInnerAdapter != null) {
            mInnerAdapter.unregisterAdapterDataObserver(mObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        this.mInnerAdapter = adapter;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_FOOTER) {
            // The holder wraps the footer view current at creation time.
            RecyclerView.ViewHolder footerHolder = new RecyclerView.ViewHolder(mFooterView) {
            };
            // A footer holder is tied to the footer view it was created with, so it is not pooled
            // for reuse once a different footer view may be set.
            footerHolder.setIsRecyclable(false);
            return footerHolder;
        } else if (mInnerAdapter != null) {
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        } else {
            // With no inner adapter only the footer position exists, so no other type is expected
            // here.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer position is not bound: the footer view is shown as it was set.
        if (mInnerAdapter != null && position < mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // A position equal to the inner count is the footer; e.g. with 5 inner items, positions 0
        // to 4 go to the inner adapter and 5 is the footer.
        if (mInnerAdapter != null && position < mInnerAdapter.getItemCount()) {
            return mInnerAdapter.getItemViewType(position);
        } else {
            return ITEM_TYPE_FOOTER;
        }
    }

    @Override
    public final int getItemCount() {
        // Inner count plus one when a footer is set; with no inner adapter and no footer, 0.
        int count = mInnerAdapter != null ? mInnerAdapter.getItemCount() : 0;
        if (mFooterView != null) {
            count++;
        }
        return count;
    }
}
