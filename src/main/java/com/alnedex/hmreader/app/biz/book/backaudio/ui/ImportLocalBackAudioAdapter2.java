/*
 * Supplies the rows of a list of local audio files that can be auditioned and imported, each row
 * drawn from an ImportLocalBackAudioItem in the list given at construction or through setItems.
 * getView inflates a new row or reuses an old one and gets its ViewHolder. bindItem then fills the
 * row: a group header chosen by displayMode, the name, file type, duration and modified time, an
 * audition toggle and an import button. Each row's audition state comes from the ImportDirView
 * listener, which also receives the audition and import clicks. setDisplayMode does not redraw by
 * itself, so a change only shows after setItems or notifyDataSetChanged.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.backaudio.BackAudioFileTypes;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.view.ImportDirView;

import java.util.List;

public class ImportLocalBackAudioAdapter2 extends BaseAdapter {

    private Context context;
    private final LayoutInflater inflater;
    private List<ImportLocalBackAudioItem> items;
    /**
     * Chooses how bindItem draws group headers: 0 groups by modify time, 1 by the first character
     * of fileNameSpell, 2 shows no headers; other values skip the header step.
     */
    private int displayMode;

    /**
     * Receives the audition and import clicks and reports each row's audition state; when it is
     * null, bindItem uses state 0 for every row.
     */
    private ImportDirView listener;

    public ImportLocalBackAudioAdapter2(Context context, final List<ImportLocalBackAudioItem> items,
                                        ImportDirView listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /**
     * The refresh runs even when the same list instance is passed, so a caller that changed the
     * list in place can pass it again to redraw.
     */
    public void setItems(List<ImportLocalBackAudioItem> items) {
        if (this.items != items) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items must be non-null, since the constructor and setItems store whatever list they are
        // given.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Typed lookup used by getItem and getView; the index lookup itself is done by
     * ListUtils.getItem.
     */
    public ImportLocalBackAudioItem getItemAt(int position) {
        return ListUtils.getItem(items, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ImportLocalBackAudioItem item = (ImportLocalBackAudioItem) getItem(position);
        // A new row is inflated without a parent and gets a fresh holder stored as its tag; a
        // recycled row reuses that tag. Because rows are reused, bindItem must set every
        // visibility, text and listener on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.local_back_audio_scan_item, null);
            holder = createHolder(convertView, true);
        } else {
            holder = createHolder(convertView, false);
        }
        bindItem(position, holder, item);
        return convertView;
    }

    private void bindItem(final int position, final ViewHolder holder, final ImportLocalBackAudioItem item) {
        // classify title: 0 groups by time, 1 by name, 2 has no groups
        switch (displayMode) {
            case 0:
                // isFirst marks the first item of a group in the list's existing order; the header
                // shows DateTimeUtil.compareToNow of the item's modify time.
                if (item.isFirst) {
                    holder.classifyTitleText.setVisibility(View.VISIBLE);
                    holder.classifyTitleText.setOnClickListener(null);
                    holder.classifyTitleText.setText(DateTimeUtil.compareToNow(item.fileModifyTime));
                } else {
                    holder.classifyTitleText.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (item.isFirst) {
                    holder.classifyTitleText.setOnClickListener(null);
                    holder.classifyTitleText.setVisibility(View.VISIBLE);
                    // The header is the first character of fileNameSpell, so "beach" gives "b";
                    // fileNameSpell must be non-empty. A "#" header uses 11dip text, and any other
                    // character uses 13dip.
                    holder.classifyTitleText.setText("" + item.fileNameSpell.charAt(0));
                    if (item.fileNameSpell.startsWith("#")) {
                        holder.classifyTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    } else {
                        holder.classifyTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    }
                } else {
                    holder.classifyTitleText.setVisibility(View.GONE);
                }
                break;
            case 2:
                holder.classifyTitleText.setVisibility(View.GONE);
                break;
        }

        // item routine layout
        holder.itemLayout.setTag(item);
        // file name
        holder.titleAndSizeLayout.setVisibility(View.VISIBLE);
        holder.titleText.setVisibility(View.VISIBLE);
        holder.titleText.setText(item.fileName);
        // file type text
        BackAudioFileTypes.showFileType(holder.fileTypeText, item);
        holder.sizeLayout.setVisibility(View.VISIBLE);
        holder.sizeText.setVisibility(View.VISIBLE);
        long timeLen = item.duration;
        holder.sizeText.setText(String.valueOf(DateTimeUtil.longForTime(timeLen)));
        // file modify time layout
        holder.modifyTimeText.setVisibility(View.VISIBLE);
        holder.modifyTimeText.setText(item.fileModifyStr);

        // audition and import layout; state 4 means the item is being auditioned
        int itemPosition = listener != null ? listener.getItemPosition(position, item) : 0;
        switch (itemPosition) {
            // In state 4 the icon shows pause and a click calls listener.clear(). Every other
            // code, including 0 when no listener is set, shows play and a click passes this
            // position and item to listener.removeItem. New click listeners are made on every
            // bind, so a recycled row never keeps a previous item's position.
            case 4:
                holder.auditionImage.setBackgroundResource(R.drawable.pasue_audition);
                holder.auditionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.clear();
                    }
                });
                break;
            default:
                holder.auditionImage.setBackgroundResource(R.drawable.play_audition);
                holder.auditionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.removeItem(position, item);
                    }
                });
                break;
        }
        // Items already added show "已导入" (imported) at half alpha and are not clickable; the
        // others show "导入" (import) at full alpha.
        if (item.alreadyAdded) {
            holder.importButton.setText("已导入");
            holder.importButton.setAlpha(0.5F);
            holder.importButton.setClickable(false);
        } else {
            holder.importButton.setText("导入");
            holder.importButton.setAlpha(1f);
            holder.importButton.setClickable(true);
            holder.importButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the listener gets the item, the flag is set on the shared item object
                    // and the list is redrawn. The row switches to the imported look right away
                    // and keeps it on later binds.
                    listener.addItem(position, item);
                    item.alreadyAdded = true;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * With isCreate true, each subview is found once and the holder is stored as the view's tag;
     * with false, the tag is read back, which only works for rows this method set up.
     */
    private ViewHolder createHolder(View convertView, boolean isCreate) {
        ViewHolder holder;
        if (isCreate) {
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.local_back_audio_title);
            holder.sizeText = (TextView) convertView.findViewById(R.id.file_size);
            holder.sizeLayout = (LinearLayout) convertView.findViewById(R.id.layout_file_size);
            holder.modifyTimeText = (TextView) convertView.findViewById(R.id.file_modify_time);
            holder.auditionImage = (ImageView) convertView.findViewById(R.id.audition_image);
            holder.importButton = (TextView) convertView.findViewById(R.id.tv_import_back_audio);
            holder.titleAndSizeLayout = (LinearLayout) convertView.findViewById(R.id.layout_title_and_size);
            holder.classifyTitleText = (TextView) convertView.findViewById(R.id.classify_title);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.local_back_audio_scan_layout);
            holder.fileTypeText = (TextView) convertView.findViewById(R.id.tv_file_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    /**
     * Caches a row's subviews so rebinding a recycled row skips findViewById.
     */
    static class ViewHolder {
        private TextView titleText, sizeText, modifyTimeText, classifyTitleText;
        private LinearLayout sizeLayout, itemLayout, titleAndSizeLayout;
        private TextView importButton;
        private ImageView auditionImage;
        private TextView fileTypeText;
    }

}
