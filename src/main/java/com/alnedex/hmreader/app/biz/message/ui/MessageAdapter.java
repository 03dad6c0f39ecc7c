/*
 * Feeds message items into a list view, binding each row's time, image, title, text, detail
 * button, expiry flag and unread flag. The constructor stores the list, inflater and context
 * inherited from the base adapter. setMessages, addMessages and markRead change that list or one
 * of its items and then call notifyDataSetChanged so the list rebinds. getView reuses a recycled
 * row when one is passed in, caching its child views in a ViewHolder kept as the row's tag. Taps
 * on the reminder area go to the registered click listener with the item and its position.
 */
package com.alnedex.hmreader.app.biz.message.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.message.item.MessageItem;
import com.alnedex.hmreader.app.biz.message.view.MessageClickListener;
import com.alnedex.hmreader.lib_biz.message.R;

import java.util.List;

public class MessageAdapter extends BaseMessageAdapter {
    private MessageClickListener clickListener;

    @Override
    public Object getItem(int position) {
        // Uses the same lookup as getMessage and returns it as an Object to satisfy BaseAdapter.
        return getMessage(position);
    }

    @Override
    public void setItemClickListener(MessageClickListener listener) {
        // Each row's click handler reads this field when the tap happens, so a listener set after
        // rows are bound still receives later taps.
        clickListener = listener;
    }

    MessageAdapter(Context context, List<MessageItem> messages) {
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void setMessages(List<MessageItem> messages) {
        // The list is reassigned only when a different one is passed, but the refresh always runs,
        // so passing the same list after changing it in place still redraws the rows.
        if (messages != this.messages) {
            this.messages = messages;
        }
        notifyDataSetChanged();
    }

    @Override
    void markRead(int pos) {
        // Changes the item in place; on the next bind its new flag is hidden because hasRead is
        // now true.
        getMessage(pos).hasRead = true;
        notifyDataSetChanged();
    }

    @Override
    void addMessages(List<MessageItem> messages) {
        // Null or empty input is ignored and no refresh is sent. Items are appended to the current
        // list, which must be mutable and is the same list object that was passed to the
        // constructor or to setMessages.
        if (!ListUtils.isEmpty(messages)) {
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The count follows whichever list reference messages holds at this moment.
        return ListUtils.size(messages);
    }

    public MessageItem getMessage(int position) {
        return ListUtils.getItem(messages, position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private static final class ViewHolder {
        private TextView timeView;
        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView descView;

        private View splitLine;

        private View detailLayout;
        private ImageView goMoreView;
        private TextView detailText;
        private View remindLayout;

        private View newFlagView;
        private View expireFlagView;
    }

    /**
     * A freshly inflated row has every child looked up once and the holder stored as the view's
     * tag; a recycled row reads its holder back from that tag.
     */
    private ViewHolder getHolder(int pos, View view, boolean isNew) {
        ViewHolder holder;
        if (isNew) {
            holder = new ViewHolder();
            holder.timeView = (TextView) view.findViewById(R.id.msg_time);
            holder.imageView = (SimpleDraweeView) view.findViewById(R.id.msg_image);
            holder.titleView = (TextView) view.findViewById(R.id.msg_title);
            holder.descView = (TextView) view.findViewById(R.id.msg_desc);
            holder.splitLine = view.findViewById(R.id.msg_split_line);
            holder.detailLayout = view.findViewById(R.id.msg_detail_layout);
            holder.goMoreView = (ImageView) view.findViewById(R.id.msg_go_more);
            holder.detailText = (TextView) view.findViewById(R.id.msg_detail_text);
            holder.remindLayout = view.findViewById(R.id.remind_content_layout);
            holder.newFlagView = view.findViewById(R.id.new_flag);
            holder.expireFlagView = view.findViewById(R.id.expire_flag);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        return holder;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is built.
        boolean isNew = view == null;
        if (isNew) {
            view = inflater.inflate(R.layout.lib_biz_message_adapter_message_activity, null);
        }
        ViewHolder holder = getHolder(pos, view, isNew);
        final MessageItem item = ListUtils.getItem(messages, pos);
        final Message message = item.message;

        holder.timeView.setText(DateTimeUtil.getDealDate(Long.valueOf(message.sendTime)));
        // Every field is set in both directions because a recycled row may still show the previous
        // item's state; a blank image URL hides the image instead of loading it.
        if (StringUtils.isBlank(message.absoluteImgUrl())) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(message.absoluteImgUrl());
            holder.imageView.setImageURI(uri);
        }
        holder.titleView.setText(message.title);
        holder.descView.setText(message.text);

        // Expired items dim the image to 30% opacity and show the expire flag; the else branch
        // restores full opacity and hides the flag for reused rows.
        if (item.expired) {
            ViewUtils.setAlpha(holder.imageView, 0.3f);
            holder.expireFlagView.setVisibility(View.VISIBLE);
        } else {
            ViewUtils.setAlpha(holder.imageView, 1.0f);
            holder.expireFlagView.setVisibility(View.GONE);
        }

        // When the message has a detail action, the divider and detail area are shown, labelled
        // with the message's button text or with the default string resource if that text is
        // blank.
        if (message.isClickDetail()) {
            holder.splitLine.setVisibility(View.VISIBLE);
            holder.detailLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(message.button)) {
                holder.detailText.setText(message.button);
            } else {
                holder.detailText.setText(R.string.lib_biz_message_view_detail);
            }
        } else {
            holder.splitLine.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);
        }

        // Unread items show the new flag; markRead sets hasRead so the flag disappears on the next
        // bind.
        holder.newFlagView.setVisibility(item.hasRead ? View.GONE : View.VISIBLE);

        // A new listener is attached on every bind so that it captures this row's current item and
        // position, not the ones from the row's earlier use.
        holder.remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(item, pos);
                }
            }
        });
        return view;
    }
}
