/*
 * Shows a mixed list of section titles, user voices, virtual anchors and a trailing plus row in a
 * RecyclerView, choosing the layout from each item's mAnchorType. Binding a voice or anchor row
 * compares it with the anchor currently held by the player service, and marks it selected when
 * they match. The last marked row and its check mark are kept in adapter fields shared by all
 * holders, so a later click can unmark that row before marking itself. Click handlers are attached
 * only at bind time, and only when a listener has been set, so setListener should come before the
 * list is shown.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AnchorItem;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorVoiceManager;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.PreferenceConfig;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.common.util.ImageLoader;

import java.util.List;

public class AnchorSelectAdapter extends RecyclerView.Adapter {

    /**
     * Read only by user voice rows, where it must be true before the new tag can appear.
     */
    private final boolean showVoiceTag;
    private List<AnchorItem> items;
    private LayoutInflater inflater;
    /**
     * Shared across all holders and written both by selectView and by a bind that matches the
     * player's anchor, so clearSelection can undo whichever row was marked last.
     */
    private View selectedView;
    private ImageView selectedImage;

    private boolean selectable = true;
    private SelectListener listener;

    /**
     * onVoiceSelected returns whether the selection should move to the clicked row; anchor clicks
     * always move it. onClear comes from the plus row.
     */
    public interface SelectListener {
        boolean onVoiceSelected(HMUserVoice userVoiceInfo, int position);

        void onAnchorSelected(VirtualAnchor myAnchor, int position);

        void onClear();
    }

    AnchorSelectAdapter(Context context, List<AnchorItem> items, boolean showVoiceTag) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.showVoiceTag = showVoiceTag;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only unmarks views; selectedImage is kept, which does no harm because hiding an already
     * hidden image again changes nothing. A later rebind takes its selection from the player
     * state, not from these fields.
     */
    public void clearSelection() {
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }
        if (selectedImage != null) {
            selectedImage.setVisibility(View.GONE);
        }
    }

    /**
     * Records the pair so the next clearSelection can reach them even after other rows are bound.
     */
    private void selectView(View view, ImageView iv) {
        view.setSelected(true);
        iv.setVisibility(View.VISIBLE);
        selectedView = view;
        selectedImage = iv;
    }

    /**
     * Types 1, 3 and 6 give titles, 2 gives user voices, 4 gives anchors inflated from the user
     * voice layout, and any other type, such as 5, falls through to the plus row.
     */
    public BaseAnchorViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseAnchorViewHolder holder;
        if (viewType == 1 || viewType == 3 || viewType == 6) {
            View view = inflater.inflate(R.layout.adapter_myanchor_title, parent, false);
            holder = new TitleViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_grid_anchor_select_uservoice, parent, false);
            holder = new UserVoiceViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.item_grid_anchor_select_uservoice, parent, false);
            holder = new AnchorViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.adapter_myanchor_plus, parent, false);
            holder = new PlusViewHolder(view);
        }
        return holder;
    }

    /**
     * The click handler is replaced on every bind, so a recycled holder captures its new position
     * and item.
     */
    public void bindHolder(BaseAnchorViewHolder holder, int position) {
        AnchorItem anchorItem = items.get(position);
        holder.bind(position, anchorItem);
        if (listener != null) {
            holder.bindListener(position, anchorItem, listener);
        }
    }

    /**
     * The item's own type is returned, so every value used in AnchorItem must be mapped in
     * createHolder.
     */
    @Override
    public int getItemViewType(int position) {
        AnchorItem item = items.get(position);
        return item.mAnchorType;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseAnchorViewHolder) holder, position);
    }

    // Position counted only among items of type 2 and 4 that come before it.
    private int toPositionInGroup(int position) {
        if (position < 0 || position > ListUtils.size(items)) {
            return position;
        }
        // Example: with types [1, 2, 2, 3, 4], position 4 has two non-voice items before it
        // (indices 0 and 3), so it becomes 2.
        int positionInGroup = position;
        for (int i = 0; i < position; i++) {
            AnchorItem item = items.get(i);
            if (item.mAnchorType != 4 && item.mAnchorType != 2) {
                positionInGroup -= 1;
            }
        }
        return positionInGroup;
    }

    /**
     * Inner rather than static, so subclasses can write the adapter's selection fields and call
     * toPositionInGroup.
     */
    public abstract class BaseAnchorViewHolder extends RecyclerView.ViewHolder {

        BaseAnchorViewHolder(View itemView) {
            super(itemView);
        }
        /**
         * Blank text hides the label view instead of showing an empty one.
         */
        void setLabel(String labels, TextView labelView) {
            if (StringUtils.isBlank(labels)) {
                labelView.setVisibility(View.GONE);
            } else {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(labels);
            }
        }

        /**
         * 1 shows the male icon, 2 the female icon, and any other value hides the view.
         */
        void setGender(int sex, ImageView imageView) {
            switch (sex) {
                case 1:
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_sex_male);
                    imageView.setBackgroundResource(R.drawable.bg_gender_male);
                    break;
                case 2:
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_sex_female);
                    imageView.setBackgroundResource(R.drawable.bg_gender_female);
                    break;
                default:
                    imageView.setVisibility(View.GONE);
                    break;
            }
        }

        public abstract void bind(int position, AnchorItem anchorItem);
        public abstract void bindListener(final int position, final AnchorItem anchorItem, final SelectListener listener);

    }

    private class TitleViewHolder extends BaseAnchorViewHolder {

        private TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_name);
        }

        @Override
        public void bind(int position, AnchorItem anchorItem) {
            // mData must hold a String for title types, or the cast throws ClassCastException.
            String title = (String) anchorItem.mData;
            titleView.setText(title);
        }

        /**
         * Titles ignore clicks.
         */
        public void bindListener(int position, AnchorItem item, SelectListener listener) {

        }
    }

    private class AnchorViewHolder extends BaseAnchorViewHolder {

        /**
         * Kept from the latest bind; the click handler reads the item directly instead.
         */
        VirtualAnchor anchor;

        private View newTagView;
        private ImageView avatarView;
        private ImageView genderView;
        private TextView nameView;
        private TextView labelView;
        private View verifiedView;
        private ImageView selectedView;

        AnchorViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            selectedView = itemView.findViewById(R.id.selected);
            newTagView = itemView.findViewById(R.id.new_anchor_tag);
            nameView = itemView.findViewById(R.id.name);
            labelView = itemView.findViewById(R.id.label_uservoice);
            genderView = itemView.findViewById(R.id.gender);
            verifiedView = itemView.findViewById(R.id.tag_verified);
        }

        @Override
        public void bind(int position, AnchorItem item) {
            VirtualAnchor anchor = (VirtualAnchor) item.mData;
            this.anchor = anchor;
            final String name = anchor.name;
            nameView.setText(name);
            verifiedView.setVisibility(anchor.isVerified() ? View.VISIBLE : View.GONE);
            ImageLoader.loadImage(anchor.absoluteIconUrl(), avatarView, R.drawable.ic_placeholder, R.drawable.default_icon_for_user_voice);
            // Disabled rows are drawn at half opacity with no new tag; clicking them only shows a
            // toast.
            if (item.mEnable) {
                ViewUtils.setAlpha(itemView, 1.0F);
                newTagView.setVisibility(VirtualAnchorHelper.isAnchorNew(anchor) ? View.VISIBLE : View.GONE);
            }else {
                ViewUtils.setAlpha(itemView, 0.5F);
                newTagView.setVisibility(View.GONE);
            }
            avatarView.setContentDescription(name);
            setLabel(anchor.buildLabels(), labelView);

            // With no player or no current anchor, no anchor row is marked. A matching row also
            // hides its new tag, and is recorded in the adapter fields so the next click can
            // unmark it.
            PlayerService player = HMApp.getPlayer();
            VirtualResult anchorResult = player != null ? player.getAnchor() : null;
            if (anchorResult != null && VirtualAnchorHelper.isSameAnchor(anchor, anchorResult.virtualAnchor)) {
                selectedView.setVisibility(View.VISIBLE);
                newTagView.setVisibility(View.GONE);
                itemView.setSelected(true);
                AnchorSelectAdapter.this.selectedView = itemView;
                selectedImage = this.selectedView;
            } else {
                this.selectedView.setVisibility(View.GONE);
                itemView.setSelected(false);
            }
            setGender(anchor.sex, genderView);
        }

        @Override
        public void bindListener(int position, AnchorItem item, SelectListener listener) {
            itemView.setOnClickListener(v -> {
                if (item.mEnable) {
                    // The listener is told first, with a position counted only among voice and
                    // anchor rows, and the selection then moves no matter what the listener does.
                    newTagView.setVisibility(View.GONE);
                    listener.onAnchorSelected((VirtualAnchor) item.mData, toPositionInGroup(position));
                    clearSelection();
                    selectView(itemView, selectedView);
                } else {
                    HMToast.show(HMApp.getApp(), "领取的主播暂不支持朗读书城以外的书籍");
                }
            });
        }
    }

    private class UserVoiceViewHolder extends BaseAnchorViewHolder {

        private View newTagView;
        private ImageView avatarView;
        private ImageView genderView;
        private TextView nameView;
        private TextView labelView;
        private View verifiedView;
        private ImageView selectedView;

        UserVoiceViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            selectedView = itemView.findViewById(R.id.selected);
            newTagView = itemView.findViewById(R.id.new_anchor_tag);
            nameView = itemView.findViewById(R.id.name);
            labelView = itemView.findViewById(R.id.label_uservoice);
            genderView = itemView.findViewById(R.id.gender);
            verifiedView = itemView.findViewById(R.id.tag_verified);
        }

        @Override
        public void bind(int position, AnchorItem anchorItem) {
            HMUserVoice userVoiceInfo = (HMUserVoice) anchorItem.mData;

            nameView.setText(userVoiceInfo.voiceName);
            verifiedView.setVisibility(userVoiceInfo.isVerified() ? View.VISIBLE : View.GONE);
            avatarView.setContentDescription(userVoiceInfo.voiceName);
            ImageLoader.loadImage(userVoiceInfo.absoluteIconUrl(), avatarView, R.drawable.ic_placeholder, R.drawable.default_icon_for_user_voice);

            if (anchorItem.mEnable) {
                ViewUtils.setAlpha(itemView, 1.0f);
                // The new tag needs both the adapter flag and the preference check on this voice.
                boolean showNewTag = showVoiceTag && PreferenceConfig.isCompleteUserVoiceShown(userVoiceInfo);
                newTagView.setVisibility(showNewTag ? View.VISIBLE : View.GONE);
            }else {
                ViewUtils.setAlpha(itemView, 0.5f);
                newTagView.setVisibility(View.GONE);
            }

            // The voice is converted to a VirtualResult before comparing, unlike anchor rows,
            // which compare anchors directly; a selected voice keeps its new tag.
            PlayerService player = HMApp.getPlayer();
            VirtualResult anchorResult = player != null ? player.getAnchor() : null;
            if (VirtualAnchorHelper.isSameResult(AnchorVoiceManager.convertToVirtualResult(userVoiceInfo), anchorResult)) {
                selectedView.setVisibility(View.VISIBLE);
                itemView.setSelected(true);
                AnchorSelectAdapter.this.selectedView = itemView;
                selectedImage = this.selectedView;
            } else {
                this.selectedView.setVisibility(View.GONE);
                itemView.setSelected(false);
            }
            // Falls back from the built labels to the nickname of the user it came from, then to
            // the voice name, so the label hides only when all three are blank.
            String labels = userVoiceInfo.buildLabels();
            if (StringUtils.isNotBlank(labels)) {
                setLabel(labels, labelView);
            } else if (StringUtils.isNotBlank(userVoiceInfo.fromUserNickName)) {
                setLabel(userVoiceInfo.fromUserNickName, labelView);
            } else {
                setLabel(userVoiceInfo.voiceName, labelView);
            }
            setGender(userVoiceInfo.sex, genderView);
        }

        @Override
        public void bindListener(int position, AnchorItem anchorItem, SelectListener listener) {
            itemView.setOnClickListener(v -> {
                if (anchorItem.mEnable) {
                    newTagView.setVisibility(View.GONE);
                    // Selection moves only when the listener returns true; the raw adapter
                    // position is passed here, not the group position used for anchors.
                    if(listener.onVoiceSelected((HMUserVoice) anchorItem.mData, position)) {
                        clearSelection();
                        selectView(itemView, selectedView);
                    }
                } else {
                    HMToast.show(HMApp.getApp(), "领取的主播暂不支持朗读书城以外的书籍");
                }
            });
        }
    }

    /**
     * Has no data to show; its only job is the clear action.
     */
    private class PlusViewHolder extends BaseAnchorViewHolder {

        PlusViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position, AnchorItem anchorItem) {

        }

        @Override
        public void bindListener(int position, final AnchorItem item, final SelectListener listener) {
            // Leaves the marked row alone; any change to the selection is up to the listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClear();
                }
            });
        }
    }

}
