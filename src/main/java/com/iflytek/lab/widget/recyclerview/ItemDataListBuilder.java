/*
 * Collects ItemData entries in insertion order, where each element of a collection becomes its own
 * entry of the given type. On build an optional filter visits every entry, and the builder's own
 * list is returned.
 */
package com.iflytek.lab.widget.recyclerview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ItemDataListBuilder {

    private List<ItemData> mItemDataList = new ArrayList<>();
    private IBuildFilter mBuildFilter;

    private ItemDataListBuilder() {
    }

    public static ItemDataListBuilder newBuilder() {
        return new ItemDataListBuilder();
    }

    public ItemDataListBuilder addCollectionType(int type, Collection collection) {
        if (collection != null) {
            // A null collection adds nothing; e.g. type 3 with [a, b] adds two entries of type 3.
            for (Object o : collection) {
                ItemData itemData = new ItemData(type, o);
                mItemDataList.add(itemData);
            }
        }
        return this;
    }

    public ItemDataListBuilder addType(int type, Object data) {
        mItemDataList.add(new ItemData(type, data));
        return this;
    }

    public ItemDataListBuilder setFilter(IBuildFilter filter) {
        this.mBuildFilter = filter;
        return this;
    }

    /**
     * The filter can only inspect or change each entry, not drop it. The returned list is the
     * builder's own, so later adds change it too.
     */
    public List<ItemData> build() {
        if (mBuildFilter != null) {
            for (ItemData itemData : mItemDataList) {
                mBuildFilter.filter(itemData);
            }
        }
        return mItemDataList;
    }

    public interface IBuildFilter {
        void filter(ItemData itemData);
    }
}
