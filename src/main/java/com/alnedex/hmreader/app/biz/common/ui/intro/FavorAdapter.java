/*
 * Supplies the rows of a list of reading preferences, each showing an item's image, title and
 * description and a check view marked selected while the item is in the selected list. The
 * selection is held outside the adapter: setSelectedItems swaps the whole list, asks for a redraw
 * and then tells the listener, and each row asks isItemSelected when it is bound.
 */
package com.alnedex.hmreader.app.biz.common.ui.intro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.domain.UserFavorItem;

import java.util.List;

/**
 * The reading preferences to pick from; an item is shown selected while it is in the selected
 * list, and the listener hears of each change of that list.
 */
public class FavorAdapter extends BaseAdapter {

    /**
     * Takes no arguments, so the listener reads the new selection back through isItemSelected or
     * from the list it passed in.
     */
    public interface FavorSelectListener {
        void onItemClick();
    }

    private final Context context;
    private final List<UserFavorItem> items;
    /**
     * Kept by reference, so changes the caller makes to this list show at the next redraw. A null
     * list means that no item is selected.
     */
    private List<UserFavorItem> selectedItems;
    private FavorSelectListener selectListener;

    public FavorAdapter(Context context, List<UserFavorItem> items, List<UserFavorItem> selectedItems) {
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    public void setSelectListener(FavorSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSelectedItems(List<UserFavorItem> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
        // The listener is told only after the change has been signalled, and is skipped when none
        // is set.
        if (selectListener != null) {
            selectListener.onItemClick();
        }
    }

    public UserFavorItem getFavorItem(int position) {
        return items.get(position);
    }

    public boolean isItemSelected(int position) {
        // Membership goes through List.contains, so it follows UserFavorItem's equals. A null
        // selected list gives false for every position.
        return selectedItems != null && selectedItems.contains(items.get(position));
    }

    @Override
    public int getCount() {
        // A null item list gives zero rows, so the list never asks getView for a row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFavorItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id belongs to a slot and not to a particular item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every bound view is set again below, so nothing
        // from the previous item stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_favor, parent, false);
        }
        UserFavorItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.favor_image)).setImageResource(item.imgResourceId);
        ((TextView) convertView.findViewById(R.id.favor_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.favor_description)).setText(item.description);
        // The selection is shown through the check view's selected state.
        convertView.findViewById(R.id.favor_check).setSelected(isItemSelected(position));
        return convertView;
    }
}
