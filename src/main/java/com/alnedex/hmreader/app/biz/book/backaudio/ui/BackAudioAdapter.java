/*
 * Binds a list of background-audio entries to rows that show a name, a duration, up to three tag
 * labels and a check box, and dims entries that cannot play offline. The constructor and
 * updateItems store the caller's list reference without copying it. setCheckedPosition and
 * clearChecked therefore change isChecked on the caller's own items, then call
 * notifyDataSetChanged so getView redraws each visible row from those flags. getView recycles rows
 * through a ViewHolder kept as the row tag, so any value it sets for one item carries over to the
 * next item using that row unless it is reset.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.ViewUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.BackAudioItem;

import java.util.List;

public class BackAudioAdapter extends BaseAdapter {

    private List<BackAudioItem> items;

    /**
     * Resolved once in the constructor and applied to every tag label built by createTagView.
     */
    private int textColor;

    private Context context;

    private LayoutInflater inflater;

    BackAudioAdapter(Context context, List<BackAudioItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.textColor = context.getResources().getColor(R.color.color_999999);
    }

    void updateItems(List<BackAudioItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Throws if items is null, so the constructor and updateItems need a non-null list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBackAudioItem(position);
    }

    public BackAudioItem getBackAudioItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an entry only while the list is
        // neither replaced nor reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating without a parent means the ListView supplies the row's layout params, not
            // the layout root.
            convertView = inflater.inflate(R.layout.item_list_back_audio, null);
            holder = createViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BackAudioItem item = getBackAudioItem(position);
        holder.nameView.setText(item.backAudio.baName);
        holder.durationView.setText(item.backAudio.duration);

        Logging.d("BackAudioAdapter", "position=" + position + "; baid=" + item.getBackAudio() .baId+ "; tags=" + item.backAudio.tagList);
        // Entries whose id is -1024 hide both the tag row and its icon; all others show the icon
        // and let fillTags decide the tag row.
        if (item.getBackAudio().baId == -1024L){
            holder.tagContainer.setVisibility(View.GONE);
            holder.tagContainerImage.setVisibility(View.GONE);
        }else {
            holder.tagContainerImage.setVisibility(View.VISIBLE);
            fillTags(item.backAudio.tagList, holder.tagContainer);
        }

        // Half opacity only when there is no network and the item is not downloaded. For example,
        // offline with isDownloaded false gives 0.5f, while a downloaded item stays at 1.0f; the
        // else branch restores a recycled row.
        if ((!IflyHelper.isConnectNetwork(context) && !item.isDownloaded)) {
            ViewUtils.setAlpha(holder.nameView, 0.5f);
            ViewUtils.setAlpha(holder.tagContainer, 0.5f);
        } else {
            ViewUtils.setAlpha(holder.nameView, 1.0f);
            ViewUtils.setAlpha(holder.tagContainer, 1.0f);
        }
        holder.checkBox.setChecked(item.isChecked);
        return convertView;
    }

    /**
     * Removes the old labels on every call so a recycled row keeps none of them, then adds one
     * label per tag. For example, five tags yield labels for tags 0 to 2 only.
     */
    private void fillTags(List<String> tags, LinearLayout tagContainer) {
        if (!ListUtils.isEmpty(tags)) {
            tagContainer.setVisibility(View.VISIBLE);
            tagContainer.removeAllViews();
            if (tags.size() > 3) {
                // subList only narrows the local variable, so the item's own list keeps all its
                // tags.
                tags = tags.subList(0, 3);
            }
            for (String tag : tags) {
                TextView tagView = createTagView(tag);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // This margin, and the padding in createTagView, are raw pixels, not dp.
                params.rightMargin = 12;
                tagContainer.addView(tagView, params);
            }
        } else {
            tagContainer.removeAllViews();
        }
    }

    private TextView createTagView(String text) {
        TextView tagView = new TextView(context);
        tagView.setText(text);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextColor(textColor);
        tagView.setTextSize(12);
        tagView.setPadding(10, 0, 10, 0);
        return tagView;
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.text_back_audio_name);
        holder.durationView = (TextView) convertView.findViewById(R.id.text_back_audio_duration);
        holder.tagContainer = (LinearLayout) convertView.findViewById(R.id.tag_container);
        holder.tagContainerImage = convertView.findViewById(R.id.tag_container_image);
        holder.downloadedView = (TextView) convertView.findViewById(R.id.text_downloaded);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        // Storing the holder as the tag is what lets the recycle branch of getView get it back.
        convertView.setTag(holder);
        return holder;
    }

    /**
     * Leaves exactly one item checked when position is in range; a position outside the range,
     * such as -1, unchecks every item. Skips the refresh when ListUtils reports the list empty.
     */
    public void setCheckedPosition(int position) {
        if (!ListUtils.isEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).isChecked = (i == position);
            }
            notifyDataSetChanged();
        }
    }

    public void clearChecked() {
        if (!ListUtils.isEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).isChecked = false;
            }
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        TextView nameView;
        TextView durationView;
        LinearLayout tagContainer;
        View tagContainerImage;
        TextView downloadedView;
        CheckBox checkBox;
    }
}
