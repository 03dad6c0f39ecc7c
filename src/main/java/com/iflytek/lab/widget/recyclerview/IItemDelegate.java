/*
 * Builds and binds the item view for one view type; by default binding goes to the view itself
 * when it implements IDataBinder.
 */
package com.iflytek.lab.widget.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class IItemDelegate<VIEW extends View, DATA> {

    protected abstract VIEW onCreateItemView(Context context, ViewGroup parent);

    @SuppressWarnings("unchecked")
    protected void onBindData(VIEW itemView, DATA data, ItemData itemData, int position) {
        // A view that does not implement IDataBinder gets nothing bound unless a subclass
        // overrides this.
        if (itemView instanceof IDataBinder) {
            IDataBinder<DATA> view = (IDataBinder<DATA>) itemView;
            view.bindData(data, itemData, position);
        }
    }

}
