/*
 * Feeds a list of received voices to a list widget through BaseAdapter, one row per voice showing
 * the sender's name, the date with a fixed suffix, and an avatar loaded by Glide or a default
 * round drawable. Rows are recycled through a ViewHolder kept in each view's tag. The list given
 * to the constructor is held by reference, so appendVoices adds to that same list and then
 * redraws.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.image.ImageOptions;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveVoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 接收的主播声音列表适配器
 *
 */
public class ReceiveVoiceAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<HMReceiveVoice> voices;
    private Listener listener;

    public ReceiveVoiceAdapter(Context context, List<HMReceiveVoice> voices) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.voices = voices;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return ListUtils.size(voices);
    }

    @Override
    public Object getItem(int position) {
        return voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they identify rows only while earlier items keep their order;
        // appends go to the end and leave them unchanged.
        return position;
    }

    /**
     * Null or empty input does nothing and triggers no redraw. With no list yet, a new ArrayList
     * sized to the input is created first. Otherwise addAll runs on the constructor's list, which
     * must then be mutable.
     */
    public void appendVoices(List<HMReceiveVoice> voices) {
        if (!ListUtils.isEmpty(voices)) {
            if (this.voices == null) {
                this.voices = new ArrayList<>(voices.size());
            }
            this.voices.addAll(voices);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with parent and false gives the row its layout params from the parent without
        // attaching it. Reused views carry the holder stored at setTag below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_myvoice_receive_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // bind runs for fresh and recycled rows alike, so it must reset every view it touches.
        // That is why the icon is set in both branches: a recycled row never keeps the previous
        // avatar.
        holder.bind(this, position, voices.get(position));

        return convertView;
    }

    private static class ViewHolder {

        private TextView friendNameView;
        private TextView timeView;
        private TextView statusView;
        private ImageView iconView;

        public ViewHolder(View itemView) {
            friendNameView = (TextView) itemView.findViewById(R.id.friend_name);
            timeView = (TextView) itemView.findViewById(R.id.receive_time);
            statusView = (TextView) itemView.findViewById(R.id.revoke_status);
            iconView = (ImageView) itemView.findViewById(R.id.user_icon);
        }

        public void bind(final ReceiveVoiceAdapter adapter, int position, final HMReceiveVoice receiveVoice) {
            friendNameView.setText(receiveVoice.friendName);
            timeView.setText(receiveVoice.revokeDate + " 领取");

            String iconUrl = receiveVoice.absoluteIconUrl();
            if (StringUtils.isNotBlank(iconUrl)) {
                Glide.with(iconView).load(iconUrl).apply(ImageOptions.roundOptions).into(iconView);
            } else {
                iconView.setImageResource(R.drawable.default_icon_for_user_voice_round);
            }
            // The status view is hidden on every bind, so no row, recycled or not, shows it.
            statusView.setVisibility(View.GONE);
        }
    }

    public interface Listener {

    }
}
