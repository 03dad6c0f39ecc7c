/*
 * Defines the list-adapter contract for message rows: subclasses fill the shared list, inflater
 * and context fields and implement replacing, appending, read-marking and click wiring.
 */
package com.alnedex.hmreader.app.biz.message.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.alnedex.hmreader.app.biz.message.item.MessageItem;
import com.alnedex.hmreader.app.biz.message.view.MessageClickListener;

import java.util.List;

abstract class BaseMessageAdapter extends BaseAdapter{
	/**
	 * Package-private so subclasses assign these directly, since no constructor here sets them.
	 */
	List<MessageItem> messages;
	LayoutInflater inflater;
	Context context;

	abstract void setMessages(List<MessageItem> messages);

	abstract void markRead(int pos);

	abstract void addMessages(List<MessageItem> messages);

	abstract void setItemClickListener(MessageClickListener clickListener);
}
