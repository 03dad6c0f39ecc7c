/*
 * Callback for a tap on a message list item, given with its position.
 */
package com.alnedex.hmreader.app.biz.message.view;

import com.alnedex.hmreader.app.biz.message.item.MessageItem;

public interface MessageClickListener {

    void onItemClick(MessageItem messageItem, int position);
}
