/*
 * A list of imported local audios with a header row at position 0 that holds the import and edit
 * controls. Rows are offset by one, so row p shows items[p-1]. There are two view types with a
 * holder class for each, and each bind reads the adapter's editMode, colors and listener. Edit
 * mode replaces the checkboxes with delete icons. Selection is kept in each item's isChecked flag,
 * set through selectBackAudio or clearSelection.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.SimpleListAdapter;
import com.alnedex.hmreader.app.bean.LocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.LocalBackAudio;

import java.io.File;
import java.util.List;

public class LocalBackAudioAdapter extends SimpleListAdapter<LocalBackAudio> {

    /**
     * onImportClick comes from the header. onDeleteClick receives the row's adapter position,
     * which is the item index plus one.
     */
    public interface OnLocalBackAudioListener {
        void onImportClick();

        void onDeleteClick(int position, LocalBackAudio localBackAudio);
    }


    /**
     * Both holders read this flag; the header's edit label toggles it.
     */
    private boolean editMode = false;
    private int textColor;
    private int infoTextColor;
    private OnLocalBackAudioListener listener;


    @Override
    public Object getItem(int position) {
        return getBackAudio(position);
    }

    public LocalBackAudioAdapter(Context context, List<LocalBackAudio> items) {
        super(context, items);
        // Colors are resolved once: textColor for files that exist, infoTextColor for missing
        // files.
        textColor = context.getResources().getColor(R.color.color_333333);
        infoTextColor = context.getResources().getColor(R.color.def_info_text_color);
    }

    public void setListener(OnLocalBackAudioListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes only when the value actually changes.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            this.notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    // Position 0 is the import/edit header, the audios follow it
    @Override
    public int getCount() {
        return getSize() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With two view types, ListView recycles within each type, so the tag cast in getView
        // always finds a matching holder.
        return position == 0 ? 0 : 1;
    }

    /**
     * Takes an index into items, not an adapter position; row p maps to index p-1.
     */
    public LocalBackAudio getBackAudio(int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalBackAudioHolder holder;
        if (convertView == null) {
            if (position > 0) {
                convertView = inflater.inflate(R.layout.adapter_item_local_backaudio, parent, false);
                holder = new LocalBackAudioItemHolder(convertView);
            } else {
                convertView = inflater.inflate(R.layout.adapter_local_back_audio_import, parent, false);
                holder = new ImportHeaderHolder(convertView);
            }
            convertView.setTag(holder);
        } else {
            holder = (LocalBackAudioHolder) convertView.getTag();
        }
        // The header row asks for index -1; its bind ignores the object it receives.
        LocalBackAudio localBackAudio = (LocalBackAudio) ListUtils.getItem(items, position - 1);
        holder.bind(this, position, localBackAudio);
        return convertView;
    }

    /**
     * Single selection: only items whose backAudio.id equals the given one stay checked. The
     * equals call is made on each stored item's id, so those ids must not be null.
     */
    public void selectBackAudio(LocalBackAudio localBackAudio) {
        if (ListUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).backAudio.id.equals(localBackAudio.backAudio.id)) {
                    items.get(i).isChecked = true;
                } else {
                    items.get(i).isChecked = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        if (ListUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).isChecked = false;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * The base constructor ignores the view; subclasses look up their own views.
     */
    private static abstract class LocalBackAudioHolder {

        public LocalBackAudioHolder(View view) {

        }

        public abstract void bind(LocalBackAudioAdapter adapter, int position, Object object);

    }

    private static class LocalBackAudioItemHolder extends LocalBackAudioHolder {
        public TextView nameView;
        public TextView durationView;
        public CheckBox checkBox;
        public View deleteTextView;
        public View deleteImageView;

        public LocalBackAudioItemHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.text_back_audio_name);
            durationView = (TextView) view.findViewById(R.id.text_back_audio_duration);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            deleteTextView = view.findViewById(R.id.audio_delete_text);
            deleteImageView = view.findViewById(R.id.audio_delete_image);
        }

        @Override
        public void bind(final LocalBackAudioAdapter adapter, final int position, Object object) {
            final LocalBackAudio localBackAudio = (LocalBackAudio) object;
            final LocalBackAudioItem backAudio = localBackAudio.backAudio;
            String backAudioName = backAudio.audioName;
            this.nameView.setText(backAudioName);

            String duration = formatDuration(backAudio.duration);
            this.durationView.setText(duration);

            // A missing file shows the name in infoTextColor and, outside edit mode, a delete
            // label in place of the checkbox.
            File file = new File(backAudio.getPath());
            if (file.exists()) {
                this.nameView.setTextColor(adapter.textColor);
            } else {
                this.nameView.setTextColor(adapter.infoTextColor);
            }

            // In edit mode only the delete icon is shown. Its click passes the adapter position,
            // which includes the header offset.
            if (adapter.editMode) {
                this.checkBox.setVisibility(View.GONE);
                this.deleteTextView.setVisibility(View.GONE);
                this.deleteImageView.setVisibility(View.VISIBLE);
                this.deleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (adapter.listener != null) {
                            adapter.listener.onDeleteClick(position, localBackAudio);
                        }
                    }
                });
            } else {
                if (file.exists()) {
                    this.checkBox.setVisibility(View.VISIBLE);
                    this.deleteTextView.setVisibility(View.GONE);
                    boolean isChecked = localBackAudio.isChecked;
                    // The checkbox only displays isChecked; no change listener is attached here.
                    this.checkBox.setChecked(isChecked);
                } else {
                    this.checkBox.setVisibility(View.GONE);
                    this.deleteTextView.setVisibility(View.VISIBLE);
                }
                this.deleteImageView.setVisibility(View.GONE);
            }
        }

        private String formatDuration(long duration) {
            // The long duration is cast to int, so values above Integer.MAX_VALUE wrap around
            // before formatting.
            return DateTimeUtil.stringForTime((int) (duration));
        }

    }

    private static class ImportHeaderHolder extends LocalBackAudioHolder {

        private View importView;
        private TextView editTextView;

        public ImportHeaderHolder(View view) {
            super(view);
            this.importView = view.findViewById(R.id.import_local_back_audio_tv2);
            this.editTextView = (TextView) view.findViewById(R.id.edit_local_back_audio_tv);
        }

        @Override
        public void bind(final LocalBackAudioAdapter adapter, final int position, Object object) {
            if (adapter.isEditMode()) {
                editTextView.setText("完成");
            } else {
                editTextView.setText("编辑");
            }
            editTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter.getSize() <= 0) {
                        adapter.setEditMode(false);
                    } else {
                        adapter.setEditMode(!adapter.isEditMode());
                    }
                }
            });
            importView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.listener != null) {
                        adapter.listener.onImportClick();
                    }
                }
            });
        }
    }

}
