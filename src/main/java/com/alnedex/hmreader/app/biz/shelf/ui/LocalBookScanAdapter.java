/*
 * Backs the flat list of scanned local books. Rows show a TXT or EPUB cover, name, size and modify
 * time, optional group headers chosen by sortMode, and either an on-shelf label or a checkbox. The
 * adapter itself is the click listener for each row. Checkbox taps toggle the item in the selected
 * set, report the count through SortListener and redraw, while taps on the row body go to
 * ScanItemListener. setItems can swap the list, and the selection set survives the swap until it
 * is cleared.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.shelf.callback.SortListener;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;

import java.util.HashSet;
import java.util.List;

public class LocalBookScanAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Membership is decided by LocalBookItem equality. The set is kept across setItems calls and
     * sort-mode changes.
     */
    private HashSet<LocalBookItem> selectedItems = new HashSet<>();
    private List<LocalBookItem> items;
    private Context context;
    private SortListener listener;

    private final LayoutInflater inflater;
    /**
     * bindItem reads only each item's isFirst flag to place headers, so where headers appear
     * depends on how the items were flagged before binding.
     */
    private int sortMode;
    private ScanItemListener selectionListener;
    private int selectableCount;

    public LocalBookScanAdapter(Context context, List<LocalBookItem> items, SortListener listener, ScanItemListener selectionListener) {
        this.selectionListener = selectionListener;
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * The view's tag holds its item, and bindItem re-tags both the row layout and the checkbox on
     * each bind, so a recycled row points at its current item.
     */
    @Override
    public void onClick(View v) {
        LocalBookItem item = (LocalBookItem) v.getTag();
        switch (v.getId()) {
            case R.id.checkbox:
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }
                if (listener != null) {
                    listener.onSortChanged(getSelectedCount());
                }
                notifyDataSetChanged();
                break;
            case R.id.local_book_scan_layout:
                // Called without a null check, so row clicks need a non-null fourth constructor
                // argument.
                selectionListener.onScanLayoutClick(item);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws before notifying, so the listener receives 0 with the empty set already drawn.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSortChanged(getSelectedCount());
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns the live set rather than a copy.
     */
    public HashSet<LocalBookItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * The item leaves the selection before the count is reported, so the count matches the hidden
     * checkbox.
     */
    public void markAsOnShelf(LocalBookItem item) {
        selectedItems.remove(item);
        item.isOnBookShelf = true;
        if (listener != null) {
            listener.onSortChanged(getSelectedCount());
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the set without redrawing or notifying the listener.
     */
    public void resetSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
    }

    /**
     * Only shelved items are dropped here. For example, 8 items with 3 shelved leave 5 selected,
     * and 5 is reported.
     */
    public void selectAll() {
        selectedItems.addAll(items);
        if (ListUtils.isNotEmpty(items)) {
            for (LocalBookItem item : items) {
                if (item.isOnBookShelf()) {
                    selectedItems.remove(item);
                }
            }
        }
        if (listener != null) {
            listener.onSortChanged(getSelectedCount());
        }
        notifyDataSetChanged();
    }

    /**
     * Does not redraw, so the new mode shows on the next bind, for example after setItems.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Always redraws, even when the same list object is passed after being reordered in place.
     */
    public void setItems(List<LocalBookItem> items) {
        if (this.items != items) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public LocalBookItem getItemAt(int position) {
        return ListUtils.getItem(items, position);
    }

    /**
     * Counts items minus shelved ones, so 10 items with 4 shelved give 6, the number selectAll
     * would select.
     */
    public int getSelectableCount() {
        if (items == null || items.size() < 1) {
            selectableCount = 0;
        } else {
            selectableCount = items.size();
            for (LocalBookItem item : items) {
                if (item.isOnBookShelf()) {
                    selectableCount--;
                }
            }
        }
        return selectableCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A reused convertView must carry the holder that getHolder stored in its tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalBookItem item = getItemAt(position);
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.local_book_scan_item, null);
            vh = getHolder(convertView, true);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        bindItem(vh, item);
        return convertView;
    }

    private void bindItem(ViewHolder vh, LocalBookItem item) {
        // 0: grouped by modify time, 1: grouped by name spelling, 2: no group titles
        switch (sortMode) {
            case 2:
                vh.classifyTitle.setVisibility(View.GONE);
                break;
            // In modify-time mode, the header text comes from DateTimeUtil.compareToNow on the
            // item's modify time.
            case 0:
                if (item.isFirst) {
                    vh.classifyTitle.setVisibility(View.VISIBLE);
                    vh.classifyTitle.setOnClickListener(null);
                    vh.classifyTitle.setText(DateTimeUtil.compareToNow(item.getFileModifyTime()));
                } else {
                    vh.classifyTitle.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (item.isFirst) {
                    vh.classifyTitle.setOnClickListener(null);
                    vh.classifyTitle.setVisibility(View.VISIBLE);
                    // Requires a non-empty name spelling. The header is its first character, and a
                    // group starting with '#' gets 11 dip instead of 13. The size is set on every
                    // bind because rows are recycled.
                    vh.classifyTitle.setText(item.getFileNameSpell().charAt(0) + "");
                    if (item.getFileNameSpell().startsWith("#")) {
                        vh.classifyTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    } else {
                        vh.classifyTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    }
                } else {
                    vh.classifyTitle.setVisibility(View.GONE);
                }
                break;
        }
        // Re-tagged on every bind so onClick resolves the item now in this row.
        vh.scanLayout.setOnClickListener(this);
        vh.scanLayout.setTag(item);

        vh.titleAndSizeLayout.setVisibility(View.VISIBLE);
        vh.titleText.setVisibility(View.VISIBLE);
        vh.titleText.setText(item.getFileName());

        vh.coverImage.setVisibility(View.VISIBLE);
        // Type 2 gets the TXT cover, and every other type is drawn as EPUB.
        if (item.getFileType() == 2) {
            vh.coverImage.setImageResource(R.drawable.txt_book_image);
        } else {
            vh.coverImage.setImageResource(R.drawable.epub_book_image);
        }
        vh.fileSizeLayout.setVisibility(View.VISIBLE);
        vh.fileSizeText.setVisibility(View.VISIBLE);
        vh.fileSizeText.setText(item.getFileSizeStr());
        vh.modifyTimeText.setVisibility(View.VISIBLE);
        vh.modifyTimeText.setText(item.getFileModifyStr());

        // Shelved rows hide the checkbox, so they cannot be toggled. Only selectable rows get the
        // checkbox listener and tag.
        if (item.isOnBookShelf) {
            vh.onShelfText.setVisibility(View.VISIBLE);
            vh.checkBox.setVisibility(View.GONE);
            vh.checkboxLayout.setVisibility(View.GONE);
        } else {
            vh.onShelfText.setVisibility(View.GONE);
            vh.checkBox.setVisibility(View.VISIBLE);
            vh.checkboxLayout.setVisibility(View.VISIBLE);
            boolean checked = selectedItems.contains(item);
            vh.checkBox.setChecked(checked);
            vh.checkBox.setOnClickListener(this);
            vh.checkBox.setTag(item);
        }
    }

    /**
     * getView calls this only with create true and reads the tag itself for recycled rows.
     */
    private ViewHolder getHolder(View convertView, boolean create) {
        ViewHolder vh = null;
        if (create) {
            vh = new ViewHolder();
            vh.coverImage = (ImageView) convertView.findViewById(R.id.book_image);
            vh.titleText = (TextView) convertView.findViewById(R.id.local_book_title);
            vh.fileSizeText = (TextView) convertView.findViewById(R.id.file_size);
            vh.fileSizeLayout = (LinearLayout) convertView.findViewById(R.id.layout_file_size);
            vh.modifyTimeText = (TextView) convertView.findViewById(R.id.file_modify_time);
            vh.onShelfText = (TextView) convertView.findViewById(R.id.on_book_shelf);
            vh.checkboxLayout = (LinearLayout) convertView.findViewById(R.id.checkbox_layout);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            vh.titleAndSizeLayout = (LinearLayout) convertView.findViewById(R.id.layout_title_and_size);
            vh.classifyTitle = ((TextView) convertView.findViewById(R.id.classify_title));
            vh.scanLayout = ((LinearLayout) convertView.findViewById(R.id.local_book_scan_layout));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        return vh;
    }

    /**
     * Receives taps on a row's body, apart from checkbox taps, which the adapter handles itself.
     */
    public interface ScanItemListener {
        void onScanLayoutClick(LocalBookItem item);
    }

    class ViewHolder {
        private LinearLayout scanLayout;
        private ImageView coverImage;
        private TextView titleText;
        private LinearLayout fileSizeLayout;
        private TextView fileSizeText;
        private TextView modifyTimeText;
        private TextView onShelfText;
        private CheckBox checkBox;
        private LinearLayout checkboxLayout;
        private TextView classifyTitle;
        private LinearLayout titleAndSizeLayout;
    }

}
