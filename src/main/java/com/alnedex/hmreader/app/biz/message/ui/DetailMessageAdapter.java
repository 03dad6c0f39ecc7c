/*
 * Backs a message list with a caller-supplied list of MessageItem, binding each row's send time,
 * title, text and an optional detail action, and passing row taps to a MessageClickListener. The
 * constructor keeps the list and resolves the default detail label once. setMessages, addMessages
 * and markRead change the list or an item and then call notifyDataSetChanged so the list redraws.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, and sets each
 * visibility on every bind so a reused row does not keep the previous item's state.
 */
package com.alnedex.hmreader.app.biz.message.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.message.item.MessageItem;
import com.alnedex.hmreader.app.biz.message.view.MessageClickListener;
import com.alnedex.hmreader.lib_biz.message.R;

import java.util.List;

public class DetailMessageAdapter extends BaseMessageAdapter {

    /**
     * Fallback label for the detail action, read from resources once in the constructor and used
     * whenever message.button is blank.
     */
    private String viewDetailText;
    /**
     * May stay null, in which case taps on a row do nothing.
     */
    private MessageClickListener itemListener;

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public void setItemClickListener(MessageClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * The list is kept by reference, so addMessages grows the caller's own list.
     */
    DetailMessageAdapter(Context context, List<MessageItem> messages) {
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        this.context = context;
        viewDetailText = context.getResources().getString(R.string.lib_biz_message_view_detail);
    }

    @Override
    void setMessages(List<MessageItem> list) {
        // Skips reassignment when the same list instance is passed but still notifies, since the
        // caller may have changed that list in place.
        if (list != messages) {
            messages = list;
        }
        notifyDataSetChanged();
    }

    @Override
    void addMessages(List<MessageItem> list) {
        // An empty batch leaves the list untouched and skips the redraw.
        if (!ListUtils.isEmpty(list)) {
            messages.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    void markRead(int position) {
        // Sets the flag on the item itself, so it lives in the shared list and holds for later
        // getView calls.
        MessageItem messageItem = getMessage(position);
        messageItem.hasRead = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(messages);
    }

    public MessageItem getMessage(int position) {
        return ListUtils.getItem(messages, position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean needInit = false;
        // No recycled row is available: inflate one and have createViewHolder look up its child
        // views.
        if (convertView == null) {
            needInit = true;
            convertView = inflater.inflate(R.layout.lib_biz_message_adapter_message_remind, null);
        }
        ViewHolder holder = createViewHolder(convertView, needInit);
        final MessageItem item = getMessage(position);
        Message message = item.message;

        holder.timeText.setText(DateTimeUtil.getDealDate(message.sendTime));
        holder.titleText.setText(message.title);
        holder.descText.setText(message.text);
        holder.newFlag.setVisibility(View.GONE);

        // The else branch matters for recycled rows that last showed the flagged item.
        if (item.showLastPosition) {
            holder.readRemindLayout.setVisibility(View.VISIBLE);
        } else {
            holder.readRemindLayout.setVisibility(View.GONE);
        }

        // Messages with a detail action show a divider and the action row, labelled with
        // message.button or, when that is blank, viewDetailText.
        if (message.isClickDetail()) {
            holder.splitLine.setVisibility(View.VISIBLE);
            holder.detailLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(message.button)) {
                holder.detailText.setText(message.button);
            } else {
                holder.detailText.setText(viewDetailText);
            }
        } else {
            holder.splitLine.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind so the captured item and position belong to
        // this row, not to the one the recycled view last showed.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(item, position);
                }
            }
        });

        return convertView;
    }

    /**
     * Looks up child views once per inflated row and stores the holder as the view's tag; recycled
     * rows read it back from the tag, so that tag must hold a ViewHolder.
     */
    private ViewHolder createViewHolder(View view, boolean needInit) {
        ViewHolder holder;
        if (needInit) {
            holder = new ViewHolder();
            holder.timeText = (TextView) view.findViewById(R.id.msg_time);
            holder.titleText = (TextView) view.findViewById(R.id.msg_title);
            holder.descText = (TextView) view.findViewById(R.id.msg_desc);
            holder.splitLine = view.findViewById(R.id.msg_split_line);
            holder.detailLayout = view.findViewById(R.id.msg_detail_layout);
            holder.goMoreIcon = (ImageView) view.findViewById(R.id.msg_go_more);
            holder.detailText = (TextView) view.findViewById(R.id.msg_detail_text);
            holder.readRemindLayout = view.findViewById(R.id.read_remind_layout);
            holder.contentLayout = view.findViewById(R.id.remind_content_layout);
            holder.newFlag = view.findViewById(R.id.new_flag);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        return holder;
    }

    private final static class ViewHolder {
        private TextView timeText;
        private TextView titleText;
        private TextView descText;
        private View splitLine;
        private View detailLayout;
        private ImageView goMoreIcon;
        private TextView detailText;
        private View readRemindLayout;
        private View contentLayout;
        private View newFlag;
    }
}
