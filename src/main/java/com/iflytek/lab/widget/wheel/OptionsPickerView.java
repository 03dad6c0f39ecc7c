/*
 * Shows a two-wheel picker in a bottom dialog, where the left wheel lists the groups and the right
 * wheel lists the children of the group under the selection. setPicker fills both wheels. Each
 * time the group wheel comes to rest, the child wheel is rebuilt from that group's children, and
 * WheelView.setAdapter resets it to index 0. On confirm the listener receives the two wheel
 * indices, with 0 passed as the third value.
 */
package com.iflytek.lab.widget.wheel;

import android.content.Context;

import com.iflytek.lab.widget.wheel.adapter.WheelAdapter;
import com.iflytek.lab.widget.wheel.listener.OnItemSelectedListener;
import com.iflytek.lab.widget.wheel.model.PickerItem;
import com.iflytek.lab.widget.wheel.model.PickerItemGroup;

import java.util.Collections;
import java.util.List;

/**
 * Picks an item of a group on two wheels: the groups, and the children of the selected group.
 */
public class OptionsPickerView extends PickerDialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    /**
     * Adapts a list of picker items to the wheel by showing each item's getPickerViewText; a null
     * list becomes an empty one, so the wheel shows nothing.
     */
    private static final class ItemAdapter implements WheelAdapter<String> {
        final List<? extends PickerItem> items;

        ItemAdapter(List<? extends PickerItem> items) {
            this.items = items == null ? Collections.<PickerItem>emptyList() : items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public String getItem(int index) {
            return items.get(index).getPickerViewText();
        }

        /**
         * Linear search by text; returns the first match when texts repeat, and -1 when there is
         * none.
         */
        @Override
        public int indexOf(String item) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getPickerViewText().equals(item)) {
                    return i;
                }
            }
            return -1;
        }
    }

    private final WheelView mGroups;
    private final WheelView mChildren;
    private List<? extends PickerItemGroup> mItems;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        super(context);
        mGroups = addWheel();
        mChildren = addWheel();
        // WheelView only notifies after it has settled on a non-empty adapter, so this runs only
        // after setPicker has given a non-empty list, and index is within mItems.
        mGroups.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mChildren.setAdapter(new ItemAdapter(mItems.get(index).getChildren()));
            }
        });
    }

    public void setPicker(List<? extends PickerItemGroup> items) {
        mItems = items;
        mGroups.setAdapter(new ItemAdapter(items));
        // Starts the child wheel on the first group's children, matching the group wheel, which
        // setAdapter has just reset to index 0.
        mChildren.setAdapter(new ItemAdapter(items == null || items.isEmpty() ? null : items.get(0).getChildren()));
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onConfirm() {
        // No callback is made when nothing was loaded, so the listener never gets indices into an
        // empty list.
        if (mListener != null && mItems != null && !mItems.isEmpty()) {
            mListener.onOptionsSelect(mGroups.getCurrentItem(), mChildren.getCurrentItem(), 0);
        }
    }
}
