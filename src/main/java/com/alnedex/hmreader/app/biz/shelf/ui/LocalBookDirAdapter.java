/*
 * Backs the folder-browsing list. Each row shows either a folder with its entry count, or a TXT or
 * EPUB book with its size and either an on-shelf label or a checkbox. Selection is held in a set
 * inside the adapter. Checkbox clicks, selectAll, clearSelection and markAsOnShelf each report the
 * new count through the SortListener and redraw, while resetSelection only empties the set without
 * either. The item list is the caller's own object, stored by reference, so the caller refills it
 * and asks for a redraw.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.shelf.callback.SortListener;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookDirItem;

import java.util.HashSet;
import java.util.List;

public class LocalBookDirAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<LocalBookDirItem> items;
    private Context context;
    /**
     * Membership is decided by LocalBookDirItem's equals and hashCode. Items stay in the set after
     * the caller refills the list, until one of the clearing methods runs.
     */
    private HashSet<LocalBookDirItem> selectedItems = new HashSet<>();
    private SortListener listener;
    /**
     * Written only by getSelectableCount, which recomputes it on every call.
     */
    private int selectableCount;

    public LocalBookDirAdapter(Context context, List<LocalBookDirItem> items, SortListener listener) {
        this.listener = listener;
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The redraw comes before the listener call, so the listener receives a count of 0 with an
     * empty set already drawn.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSortChanged(getSelectedCount());
        }
    }

    /**
     * The item leaves the selection before the count is reported, so the count never includes a
     * book whose checkbox bindDirItem is about to hide.
     */
    public void markAsOnShelf(LocalBookDirItem item) {
        selectedItems.remove(item);
        item.isOnBookShelf = true;
        if (listener != null) {
            listener.onSortChanged(getSelectedCount());
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns the live set rather than a copy, so anything a caller changes in it shows on the
     * next redraw.
     */
    public HashSet<LocalBookDirItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Adds every item, then strips the unpickable ones. For example, 5 items with one of type 0
     * and one on the shelf leave 3 selected, and the listener receives 3.
     */
    public void selectAll() {
        selectedItems.addAll(items);
        if (ListUtils.isNotEmpty(items)) {
            for (LocalBookDirItem item : items) {
                // directories and books already on the shelf cannot be selected
                if (item.getFileType() == 0 || item.isOnBookShelf()) {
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
     * Unlike clearSelection, this neither redraws nor notifies the listener, so callers must
     * refresh the view themselves.
     */
    public void resetSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public LocalBookDirItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is refilled or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // Inflated with a null parent, so layout_ attributes on the item layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.local_book_dir_item, null);
            vh = getHolder(convertView, true);
        } else {
            vh = getHolder(convertView, false);
        }
        LocalBookDirItem dir = getItemAt(position);
        int fileType = dir.getFileType();
        vh.titleText.setVisibility(View.VISIBLE);
        vh.titleText.setText(dir.fileName);
        if (fileType == LocalBookDirItem.DIR) {
            vh.coverImage.setImageResource(R.drawable.dir_image);
            // Concatenating with an empty string makes the count text, because passing a bare int
            // to setText would be read as a string resource id.
            vh.fileSizeText.setText(dir.getFileNumber() + "");
            vh.checkBox.setVisibility(View.GONE);
            vh.onShelfText.setVisibility(View.GONE);
        } else if (fileType == LocalBook.TYPE_TXT) {
            vh.coverImage.setImageResource(R.drawable.txt_book_image);
            bindDirItem(vh, dir);
        } else if (fileType == LocalBook.TYPE_EPUB) {
            vh.coverImage.setImageResource(R.drawable.epub_book_image);
            bindDirItem(vh, dir);
        }
        return convertView;
    }

    /**
     * A new click listener is attached on every bind, so the closure refers to the item now shown
     * in a recycled row. A click toggles that item, reports the count and redraws.
     */
    private void bindDirItem(ViewHolder holder, final LocalBookDirItem item) {
        holder.titleText.setText(item.getFileName());
        holder.fileSizeText.setText(item.getFileSize());
        if (item.isOnBookShelf) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkboxLayout.setVisibility(View.GONE);
            holder.onShelfText.setVisibility(View.VISIBLE);
            holder.onShelfText.setText(context.getString(R.string.on_book_shelf));
        } else {
            boolean checked = selectedItems.contains(item);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkboxLayout.setVisibility(View.VISIBLE);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                    } else {
                        selectedItems.add(item);
                    }
                    if (listener != null) {
                        listener.onSortChanged(getSelectedCount());
                    }
                    notifyDataSetChanged();
                }
            });
            holder.onShelfText.setVisibility(View.GONE);
        }
    }

    /**
     * Subtracts items of type 0 or on the shelf, the same test selectAll uses. For example, 10
     * items with 2 folders and 3 shelved books give 5, and an item matching both tests is
     * subtracted once.
     */
    public int getSelectableCount() {
        if (items == null || items.size() < 1) {
            selectableCount = 0;
        } else {
            selectableCount = items.size();
            for (LocalBookDirItem item : items) {
                if (item.getFileType() == 0 || item.isOnBookShelf()) {
                    selectableCount--;
                }
            }
        }
        return selectableCount;
    }

    /**
     * With create true it looks up the row's views once and stores the holder as the view's tag.
     * Otherwise it reads that tag back, which assumes the view was built here.
     */
    private ViewHolder getHolder(View convertView, boolean create) {
        ViewHolder vh = null;
        if (create) {
            vh = new ViewHolder();
            vh.coverImage = (ImageView) convertView.findViewById(R.id.book_image);
            vh.titleText = (TextView) convertView.findViewById(R.id.local_book_title);
            vh.fileSizeText = (TextView) convertView.findViewById(R.id.file_size);
            vh.onShelfText = (TextView) convertView.findViewById(R.id.on_book_shelf);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            vh.checkboxLayout = (LinearLayout) convertView.findViewById(R.id.checkbox_layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        return vh;
    }

    class ViewHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView fileSizeText;
        private TextView onShelfText;
        private CheckBox checkBox;
        private LinearLayout checkboxLayout;

    }
}
