/*
 * A ListView adapter for the folders and audio files offered for import. getView reuses row
 * holders through the view tag. Folder rows show an icon and a child count; file rows show the
 * file type, duration, a play/pause audition icon and an import button. The ImportDirView listener
 * decides the audition state through getItemPosition and receives removeItem, clear and addItem on
 * clicks. After an import, the adapter marks the item as added and refreshes.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.DateTimeUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.backaudio.BackAudioFileTypes;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.view.ImportDirView;

import java.util.List;

public class ImportLocalBackAudioAdapter extends BaseAdapter {

    /**
     * The caller's list is stored as given, so changes to it appear after notifyDataSetChanged.
     */
    private List<ImportLocalBackAudioItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * May be null; every use checks for null first.
     */
    private ImportDirView listener;

    @Override
    public Object getItem(int position) {
        return getAudioItem(position);
    }

    public ImportLocalBackAudioAdapter(Context context, List<ImportLocalBackAudioItem> items, ImportDirView listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ImportLocalBackAudioItem getAudioItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImportLocalBackAudioHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.local_back_audio_dir_item, null);
            // A holder is built only for a newly inflated row; recycled rows take theirs from the
            // tag.
            holder = createHolder(convertView, true);
        } else {
            holder = createHolder(convertView, false);
        }
        final ImportLocalBackAudioItem item = this.getAudioItem(position);
        int fileType = item.fileType;
        // Both branches set every view's visibility, because a recycled row may last have shown
        // the other kind of entry.
        holder.titleText.setVisibility(View.VISIBLE);
        holder.titleText.setText(item.fileName);
        // File type 0 is a directory
        if (fileType == 0) {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.fileTypeLayout.setVisibility(View.GONE);
            holder.coverImage.setImageResource(R.drawable.dir_image);
            // The number is concatenated into a string because setText with an int would be
            // treated as a resource id.
            holder.sizeText.setText("" + item.fileNumber);
            holder.importButton.setVisibility(View.GONE);
            holder.auditionImage.setVisibility(View.GONE);
        } else {
            holder.coverImage.setVisibility(View.GONE);
            holder.fileTypeLayout.setVisibility(View.VISIBLE);
            BackAudioFileTypes.showFileType(holder.fileTypeText, item);
            bindAudioItem(position, holder, item);
        }
        return convertView;
    }


    private void bindAudioItem(final int position, ImportLocalBackAudioHolder holder, final ImportLocalBackAudioItem item) {
        holder.titleText.setText(item.fileName);
        holder.sizeText.setText(String.valueOf(DateTimeUtil.longForTime(item.duration)));
        holder.importButton.setVisibility(View.VISIBLE);
        holder.auditionImage.setVisibility(View.VISIBLE);

        // A result of 0, which is also the value when there is no listener, shows the play icon,
        // and a click calls removeItem. Any other value shows the pause icon, and a click calls
        // clear.
        int pos = 0;
        if (listener != null) {
            pos = listener.getItemPosition(position, item);
        }
        if (pos == 0) {
            holder.auditionImage.setBackgroundResource(R.drawable.play_audition);
            holder.auditionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.removeItem(position, item);
                    }
                }
            });
        } else {
            holder.auditionImage.setBackgroundResource(R.drawable.pasue_audition);
            holder.auditionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.clear();
                    }
                }
            });
        }


        // Items already imported show a dimmed, non-clickable label.
        if (item.alreadyAdded) {
            holder.importButton.setText("已导入");
            holder.importButton.setAlpha(0.5f);
            holder.importButton.setClickable(false);
        } else {
            holder.importButton.setClickable(true);
            holder.importButton.setAlpha(1f);
            holder.importButton.setText("导入");
            holder.importButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The item is marked and the list refreshed so the button redraws as
                        // imported; this happens only when a listener exists.
                        listener.addItem(position, item);
                        item.alreadyAdded = true;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Caches a row's views. fileTypeLayout and fileTypeText are used only for file rows.
     */
    static class ImportLocalBackAudioHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView sizeText;
        private TextView importButton;
        private ImageView auditionImage;


        private View fileTypeLayout;
        private TextView fileTypeText;
    }

    /**
     * When need is true, builds the holder from a freshly inflated row and stores it as the tag.
     * Otherwise it reads the tag back, so recycled views must come from this adapter.
     */
    private ImportLocalBackAudioHolder createHolder(View convertView, boolean need) {
        ImportLocalBackAudioHolder holder;
        if (need) {
            holder = new ImportLocalBackAudioHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.local_back_audio_title);

            holder.sizeText = (TextView) convertView.findViewById(R.id.file_size);
            holder.auditionImage = (ImageView) convertView.findViewById(R.id.audition_image);
            holder.importButton = (TextView) convertView.findViewById(R.id.tv_import_back_audio);

            holder.fileTypeText = (TextView) convertView.findViewById(R.id.tv_file_type);
            holder.fileTypeLayout = convertView.findViewById(R.id.file_type_layout);
            convertView.setTag(holder);
        } else {
            holder = (ImportLocalBackAudioHolder) convertView.getTag();
        }
        return holder;
    }
}
