/*
 * List view contract that adds loading and empty states to the framework's load-more list of
 * message items.
 */
package com.alnedex.hmreader.app.biz.message.view;

import com.iflytek.lab.framework.ILoadMoreListView;
import com.alnedex.hmreader.app.biz.message.item.MessageItem;

public interface MessageListView extends ILoadMoreListView<MessageItem> {

    void showLoading();

    void hideLoading();

    void showEmpty();

}
