/*
 * Holds one list entry: its view type, its data object and optional extra values keyed by an int
 * tag. Setters return the same object so calls can be chained. Equality and hash code use only
 * type and data, so two entries with different extras are still equal.
 */
package com.iflytek.lab.widget.recyclerview;

import android.util.SparseArray;

public class ItemData {

    /**
     * Tag used by the extra methods that take no tag.
     */
    public static final int DEFAULT_TAG = -10231;

    private int mType;

    private Object mData;

    /**
     * Created on the first setExtra, so an entry with no extras has none allocated.
     */
    private SparseArray<Object> mExtraMap;

    public ItemData() {
    }

    public ItemData(int mType, Object mData) {
        this.mType = mType;
        this.mData = mData;
    }

    public int getType() {
        return mType;
    }

    public ItemData setType(int type) {
        this.mType = type;
        return this;
    }

    public Object getData() {
        return mData;
    }

    public ItemData setData(Object data) {
        this.mData = data;
        return this;
    }

    public <T> T getExtra() {
        return getExtra(DEFAULT_TAG);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtra(int tag) {
        // The cast is unchecked: asking for the wrong type fails with ClassCastException where the
        // caller assigns the result, and a missing tag gives null.
        return mExtraMap == null ? null : (T) mExtraMap.get(tag);
    }

    public ItemData setExtra(Object extra) {
        return setExtra(DEFAULT_TAG, extra);
    }

    public ItemData setExtra(int tag, Object extra) {
        if (mExtraMap == null) {
            mExtraMap = new SparseArray<>();
        }
        mExtraMap.put(tag, extra);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemData itemData = (ItemData) o;

        if (mType != itemData.mType) return false;
        // Null-safe data comparison: two null data objects count as equal.
        return mData != null ? mData.equals(itemData.mData) : itemData.mData == null;

    }

    @Override
    public int hashCode() {
        int result = mType;
        result = 31 * result + (mData != null ? mData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ItemData{" +
                "mType=" + mType +
                ", mData=" + mData +
                ", mExtraMap=" + mExtraMap +
                '}';
    }
}
