/*
 * Binds the rows of the my-voices list. Each row's VoiceItem.mType picks its holder: the two
 * header types share one title layout, the record and invitation rows use bare ActionHolders, and
 * any other type becomes a VoiceHolder bound to an HMUserVoice. Clicks are forwarded with the
 * adapter position to one VoiceItemListener, which may be set or replaced at any time because it
 * is read when the user clicks. The adapter keeps the caller's list rather than a copy, so the
 * caller and the adapter change the same rows.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VoiceItem;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import java.util.List;

/**
 * 我的主播列表：标题、我的音色（制作成功、制作中、制作失败）、录制入口、获取到的音色和邀请，行的类型即VoiceItem.mType
 */
public class VoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<VoiceItem> items;
    private VoiceItemListener listener;

    public interface VoiceItemListener {
        void onOppContent(OppContent oppContent);

        void onAccelerate(int position, HMUserVoice voice);

        void onGiveAnchor(int position, HMUserVoice voice);

        void onRefreshVoice(int position, HMUserVoice voice);

        void onPreview(int position, HMUserVoice voice);

        void onManage(int position, HMUserVoice voice);

        void onSaveInfo(int position, HMUserVoice voice, String voiceName, String gendar, String iconUrl);

        void onIgnored(int position, HMUserVoice voice);

        void onIconUpdated(int position, HMUserVoice voice);

        void onMore(View view, int position, HMUserVoice voice);

        void onSync(int position, HMUserVoice voice);

        void onStartTrain();

        void onShareImage();
    }

    /**
     * The list is stored by reference; changes the caller makes to it appear after refresh() or
     * another notify call.
     */
    public VoiceListAdapter(Context context, List<VoiceItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setListener(VoiceItemListener listener) {
        this.listener = listener;
    }

    public void removeItem(int position) {
        // This changes only the list; the screen follows after refresh() or another notify call.
        items.remove(position);
    }

    /**
     * 以新的主播替换该行的数据并重绘该行
     */
    public void updateItem(HMUserVoice voice, int position) {
        // Only mData is replaced and mType is kept, so the buttons still follow the row's old
        // type.
        items.get(position).mData = voice;
        notifyItemChanged(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned type must match the constants in onCreateViewHolder; any other value falls
        // to the voice layout.
        return items.get(position).mType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VoiceItem.TYPE_MY_VOICE_HEADER:
            case VoiceItem.TYPE_TA_VOICE_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.item_my_voice_header, parent, false));
            case VoiceItem.TYPE_MY_VOICE_RECORD:
                return new ActionHolder(inflater.inflate(R.layout.item_my_voice_record, parent, false));
            case VoiceItem.TYPE_INVITATION:
                return new ActionHolder(inflater.inflate(R.layout.item_my_voice_invitation, parent, false));
            default:
                // Every type not listed above, including the own-voice states and received voices,
                // uses the voice row.
                return new VoiceHolder(inflater.inflate(R.layout.item_my_voice, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoiceItem item = items.get(position);
        if (holder instanceof HeaderHolder) {
            // Header rows must carry a VoiceHeader in mData, otherwise this cast throws.
            VoiceItem.VoiceHeader header = (VoiceItem.VoiceHeader) item.mData;
            ((HeaderHolder) holder).titleView.setText(header.mTitle);
        } else if (holder instanceof VoiceHolder) {
            ((VoiceHolder) holder).bind(item.mType, (HMUserVoice) item.mData);
        } else if (item.mType == VoiceItem.TYPE_MY_VOICE_RECORD) {
            // Only action rows reach this point: the record row starts training, and the remaining
            // branch can only be the invitation row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, so one set after binding still
                    // receives the click.
                    if (listener != null) {
                        listener.onStartTrain();
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareImage();
                    }
                }
            });
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.voice_header_title);
        }
    }

    static class ActionHolder extends RecyclerView.ViewHolder {
        ActionHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * This is an inner class so that it can read the adapter's listener and items.
     */
    class VoiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView statusView;
        View previewButton;
        View giveButton;
        View manageButton;
        View accelerateButton;
        View refreshButton;
        View moreButton;

        VoiceHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.voice_name);
            statusView = (TextView) itemView.findViewById(R.id.voice_status);
            previewButton = itemView.findViewById(R.id.btn_preview);
            giveButton = itemView.findViewById(R.id.btn_give);
            manageButton = itemView.findViewById(R.id.btn_manage);
            accelerateButton = itemView.findViewById(R.id.btn_accelerate);
            refreshButton = itemView.findViewById(R.id.btn_refresh);
            moreButton = itemView.findViewById(R.id.btn_more);
            // All six buttons share one dispatcher, which is set once per holder instead of on
            // every bind.
            previewButton.setOnClickListener(this);
            giveButton.setOnClickListener(this);
            manageButton.setOnClickListener(this);
            accelerateButton.setOnClickListener(this);
            refreshButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }

        /**
         * 制作成功的可试听，自己的还可赠送、查看领取；制作中的可分享加速、刷新状态；制作失败的可刷新
         */
        void bind(int type, HMUserVoice voice) {
            // Status text by type: a making row with remainTime 5 reads "制作中，预计还需5分钟", and without
            // remainTime it reads "制作中".
            nameView.setText(voice.voiceName);
            String status;
            if (type == VoiceItem.TYPE_MY_VOICE_ITEM_MAKING) {
                status = voice.remainTime != null ? "制作中，预计还需" + voice.remainTime + "分钟" : "制作中";
            } else if (type == VoiceItem.TYPE_MY_VOICE_ITEM_ERROR) {
                status = "制作失败";
            } else if (type == VoiceItem.TYPE_TA_VOICE_ITEM && StringUtils.isNotBlank(voice.fromUserNickName)) {
                status = "来自" + voice.fromUserNickName;
            } else {
                status = "";
            }
            statusView.setText(status);
            // Made means own-finished or received. Preview shows only for made rows, give and
            // manage only for the user's own finished voice, accelerate only while making, and
            // refresh for every row that is not made; an error row therefore shows only refresh.
            // The visibility of the more button is never changed here.
            boolean made = type == VoiceItem.TYPE_MY_VOICE_ITEM || type == VoiceItem.TYPE_TA_VOICE_ITEM;
            previewButton.setVisibility(made ? View.VISIBLE : View.GONE);
            giveButton.setVisibility(type == VoiceItem.TYPE_MY_VOICE_ITEM ? View.VISIBLE : View.GONE);
            manageButton.setVisibility(type == VoiceItem.TYPE_MY_VOICE_ITEM ? View.VISIBLE : View.GONE);
            accelerateButton.setVisibility(type == VoiceItem.TYPE_MY_VOICE_ITEM_MAKING ? View.VISIBLE : View.GONE);
            refreshButton.setVisibility(made ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the user clicks; NO_POSITION, for example while a row is
            // being removed, makes the click do nothing.
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            // The row at this position must carry an HMUserVoice in mData.
            HMUserVoice voice = (HMUserVoice) items.get(position).mData;
            if (v == previewButton) {
                listener.onPreview(position, voice);
            } else if (v == giveButton) {
                listener.onGiveAnchor(position, voice);
            } else if (v == manageButton) {
                listener.onManage(position, voice);
            } else if (v == accelerateButton) {
                listener.onAccelerate(position, voice);
            } else if (v == refreshButton) {
                listener.onRefreshVoice(position, voice);
            } else if (v == moreButton) {
                listener.onMore(v, position, voice);
            }
        }
    }
}
