/*
 * Feeds saved web search entries to a FlowLayout as tags, showing each entry's keyword text.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.biz.book.search.ui.FlowLayout;

import java.util.List;

public class HistoryAdapter implements FlowLayout.TagAdapter {

    private final List<WebSearchHistoryItem> mData;

    public HistoryAdapter(List<WebSearchHistoryItem> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return ListUtils.size(mData);
    }

    /**
     * An item with no stored history record shows as empty text.
     */
    @Override
    public String getText(int position) {
        return mData.get(position).getText();
    }

    /**
     * Neither colour method supplies a per-tag colour; both return null.
     */
    @Override
    public Integer getTextColor(int position) {
        return null;
    }

    @Override
    public Integer getBGColor(int position) {
        return null;
    }
}
