/*
 * Shows a list of AudioTextEx entries as RecyclerView cards, each with its text, a play icon and a
 * selected marker. The adapter keeps the selected row in selectedIndex, and every bind compares
 * the row position against it to pick the card background. prependItem, setSelectedPosition and
 * taps on a text all change the selection and ask the RecyclerView to rebind. Display text is
 * cached in each item's mShowText: bind builds it through the TextBuilder or takes content, and
 * clearShowTexts empties the cache so the next bind rebuilds it. Play icons and taps go to the
 * PlayController, and an optional outer ScrollView is tied to each card's inner scroll layout.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.scrollview.NestedScrollViewTouchListener;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AudioTextEx;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnimationHelper;

import java.util.List;

public class AudioTextAdapter extends RecyclerView.Adapter<AudioTextAdapter.AudioTextViewHolder> {
    private Context context;
    private ScrollView scrollView;
    private LayoutInflater inflater;
    /**
     * Created lazily by loadAnimation on the first row bound in play state 3, then shared by every
     * later row in that state.
     */
    private Animation loadingAnimation;
    private List<AudioTextEx> items;
    /**
     * Starts at 0, so the first item is drawn as selected; bind only compares positions against
     * it, so a value past the end of the list selects nothing.
     */
    private int selectedIndex = 0;
    private TextBuilder textBuilder;
    private PlayController playController;

    public interface TextBuilder {
        String buildText(int index, AudioTextEx item);
    }

    public interface PlayController {
        /**
         * 点击播放按钮
         *
         * @param index 列表项下标
         */
        void onClickPlay(int index, AudioTextEx item);

        /**
         * 获取当前播放状态
         *
         * @param index 列表项下标
         * @param item  列表项
         * @return 播放状态
         */
        int getPlayState(int index, AudioTextEx item);
    }

    /**
     * The list is kept by reference, not copied, so prependItem inserts into the caller's list.
     * The ScrollView, TextBuilder and PlayController may each be null; each is checked before use.
     */
    public AudioTextAdapter(Context context, ScrollView scrollView, List<AudioTextEx> items, TextBuilder textBuilder, PlayController playController) {
        this.items = items;
        this.context = context;
        this.scrollView = scrollView;
        this.inflater = LayoutInflater.from(context);
        this.playController = playController;
        this.textBuilder = textBuilder;
    }

    /**
     * Inserts at index 0 and selects the new item. A full refresh is needed because every existing
     * row shifts down by one, and the listeners bound earlier hold the old positions.
     */
    public void prependItem(AudioTextEx item) {
        selectedIndex = 0;
        items.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * Dropping every cached mShowText makes bind rebuild it on the next pass; a null or empty list
     * triggers no refresh.
     */
    public void clearShowTexts() {
        if (ListUtils.isNotEmpty(items)) {
            for (AudioTextEx item : items) {
                item.mShowText = null;
            }
            notifyDataSetChanged();
        }
    }

    private void loadAnimation() {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationHelper.loadImageAnimation(context);
        }
    }

    /**
     * Rebinds only the old and new rows rather than the whole list; for example, moving from 2 to
     * 5 refreshes rows 2 and 5. A negative position clears the selection and skips its own
     * refresh.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedIndex;
        selectedIndex = position;
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
        if (selectedIndex >= 0) {
            notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Returns the first item whose mID is 0, or null if there is none; bind also skips the
     * TextBuilder for such items and shows their raw content.
     */
    public AudioTextEx findDraftItem() {
        for (AudioTextEx audioText : items) {
            if (audioText.mID == 0) {
                return audioText;
            }
        }
        return null;
    }

    public AudioTextEx getSelectedItem() {
        return ListUtils.getItem(items, selectedIndex);
    }

    public static class AudioTextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView playIcon;
        public View selectImage;
        public ScrollView scrollLayout;

        public AudioTextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.audio_text);
            playIcon = (ImageView) itemView.findViewById(R.id.audio_text_play);
            scrollLayout = (ScrollView) itemView.findViewById(R.id.scroll_layout);
            selectImage = itemView.findViewById(R.id.select_image);
        }

        public void bind(final AudioTextAdapter adapter, final int position, final AudioTextEx item) {
            if (position == adapter.selectedIndex) {
                itemView.setBackgroundResource(R.drawable.bg_anchor_card_selected);
                selectImage.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundResource(R.drawable.bg_anchor_card_normal);
                selectImage.setVisibility(View.GONE);
            }
            // Tapping a card's text moves the selection to this row and redraws all rows, so the
            // previously selected card loses its highlight.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.selectedIndex = position;
                    adapter.notifyDataSetChanged();
                }
            });

            // Copies the item's content to the clipboard and shows a toast; returning false
            // reports the long press as unconsumed. The same listener is set on both the card and
            // its text.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    IflyHelper.copyText(adapter.context, item.content);
                    HMToast.show(adapter.context, "已经复制到剪贴板");
                    return false;
                }
            };
            itemView.setOnLongClickListener(longClickListener);
            textView.setOnLongClickListener(longClickListener);

            // The display text is built once and cached in the item. Items with mID 0, or bound
            // when there is no TextBuilder, fall back to content. A blank cache is rebuilt on
            // every bind.
            if (StringUtils.isBlank(item.mShowText)) {
                if (adapter.textBuilder != null && item.mID != 0) {
                    item.mShowText = adapter.textBuilder.buildText(position, item);
                } else {
                    item.mShowText = item.content;
                }
            }

            textView.setText(item.mShowText);

            // Without a controller the state stays 1 and ends in the last branch. State 3 shows
            // the loading image with the shared animation, state 4 the pause image, and any other
            // value the play image. clearAnimation is needed in the last two branches because a
            // recycled holder may still carry the animation from a row it showed before.
            int state = 1;
            if (adapter.playController != null) {
                state = adapter.playController.getPlayState(position, item);
            }
            if (state == 3) {
                adapter.loadAnimation();
                playIcon.setImageResource(R.drawable.publish_voice_adapter_play_loading);
                playIcon.startAnimation(adapter.loadingAnimation);
                playIcon.setContentDescription("停止播放");
            } else if (state == 4) {
                playIcon.setImageResource(R.drawable.publish_voice_adapter_pause);
                playIcon.clearAnimation();
                playIcon.setContentDescription("停止播放");
            } else {
                playIcon.setImageResource(R.drawable.publish_voice_adapter_play);
                playIcon.clearAnimation();
                playIcon.setContentDescription("开始播放");
            }
            // The position and item captured at this bind are passed on; the controller decides
            // what the tap does.
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.playController != null) {
                        adapter.playController.onClickPlay(position, item);
                    }
                }
            });
            bindTouchListener(adapter);
        }

        /**
         * Skipped when either the outer ScrollView or this card's scroll layout is absent.
         * Otherwise one listener built from both is set on the scroll layout and on the text.
         */
        private void bindTouchListener(AudioTextAdapter adapter) {
            if (adapter.scrollView == null || scrollLayout == null) {
                return;
            }
            NestedScrollViewTouchListener touchListener = new NestedScrollViewTouchListener(adapter.scrollView, scrollLayout);
            scrollLayout.setOnTouchListener(touchListener);
            textView.setOnTouchListener(touchListener);
        }
    }

    @Override
    // 创建新View，被LayoutManager所调用
    public AudioTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AudioTextViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view to parent itself.
        View view = inflater.inflate(R.layout.adapter_audio_text, parent, false);
        return new AudioTextViewHolder(view);
    }

    @Override
    // 将数据与界面进行绑定的操作
    public void onBindViewHolder(AudioTextViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    /**
     * items.get is unchecked, so the position must lie inside the current list.
     */
    public void bindItem(AudioTextViewHolder holder, final int position) {
        holder.bind(this, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }
}
