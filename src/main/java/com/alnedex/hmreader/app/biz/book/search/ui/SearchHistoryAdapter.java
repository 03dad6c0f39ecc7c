/*
 * An adapter for past search inputs, each shown with a link or keyword icon and a delete button,
 * plus one last row that reads as clearing the input history and holds a link to a listening
 * guide. getCount and the filter both report the item count plus one for that row, and zero for an
 * empty list, so the clear row never appears on its own. Taps on a delete icon go to the listener
 * with the row's position and item. The filter never narrows by its constraint; it only
 * republishes the current list.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.SimpleListAdapter;
import com.alnedex.hmreader.app.biz.book.search.bean.WebSearchHistoryItem;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.config.UrlConfig;

import java.util.List;

/**
 * 搜索输入历史适配器
 */

public class SearchHistoryAdapter extends SimpleListAdapter<WebSearchHistoryItem> implements Filterable {

    /**
     * Receives delete taps; set only through the constructor and may be null.
     */
    private OnHistoryClickListener historyListener;

    public SearchHistoryAdapter(Context context, List<WebSearchHistoryItem> items, OnHistoryClickListener listener) {
        super(context, items);
        this.historyListener = listener;
    }

    /**
     * With 3 history items the count is 4: rows 0 to 2 are items and row 3 is the clear row; an
     * empty list gives 0.
     */
    @Override
    public int getCount() {
        // 末尾额外一行用于清空输入历史
        return ListUtils.isEmpty(items) ? 0 : items.size() + 1;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        HistoryHolder holder;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.adapter_web_search_history, null);
            holder = new HistoryHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (HistoryHolder) itemView.getTag();
        }
        // A position equal to the item count is the extra row added by getCount; for 3 items,
        // position 3 binds the clear button.
        if (position == ListUtils.size(items)) {
            holder.bindClearButton(this);
        } else {
            // Rows are recycled between both kinds, so each bind method sets the visibility of
            // every view the other one changes.
            holder.bindItem(items.get(position), position, this);
        }
        return itemView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                if (ListUtils.isEmpty(items)) {
                    results.count = 0;
                } else {
                    results.count = items.size() + 1;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Assigns the same list back to items, then refreshes when the count is positive
                // or invalidates when the list was empty.
                items = (List<WebSearchHistoryItem>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * 输入历史条目
     */
    private static final class HistoryHolder {

        private ImageView typeIcon;

        private TextView textView;

        private ImageView deleteIcon;

        private TextView guideText;

        public HistoryHolder(View itemView) {
            typeIcon = (ImageView) itemView.findViewById(R.id.history_type);
            textView = (TextView) itemView.findViewById(R.id.history_text);
            deleteIcon = (ImageView) itemView.findViewById(R.id.history_delete);
            guideText = (TextView) itemView.findViewById(R.id.tv_guide_listen_webpage);
        }

        public void bindItem(final WebSearchHistoryItem item, final int position, final SearchHistoryAdapter adapter) {
            typeIcon.setVisibility(View.VISIBLE);
            if (item.isLink()) {
                typeIcon.setImageResource(R.drawable.web_history_type_link);
            } else {
                typeIcon.setImageResource(R.drawable.web_history_type_keyword);
            }
            deleteIcon.setVisibility(View.VISIBLE);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setText(item.getText());
            // Only the delete icon gets the listener; position and item are captured at bind time,
            // so they are the row's values as of its last getView.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.historyListener != null) {
                        adapter.historyListener.onHistoryItemClick(position, item);
                    }
                }
            });
            guideText.setVisibility(View.GONE);
        }

        public void bindClearButton(final SearchHistoryAdapter adapter) {
            typeIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            textView.setGravity(Gravity.CENTER);
            textView.setText("清空输入历史");
            guideText.setVisibility(View.VISIBLE);
            // The guide text opens the tutorial page in the app's web view; each bind replaces the
            // previous listener.
            guideText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HMWebViewActivity.start(adapter.context, "听网页教程", UrlConfig.getHomeChannelPageUrl());
                }
            });
        }
    }

    /**
     * 历史条目删除按钮点击回调
     */
    public static interface OnHistoryClickListener {

        /**
         * Gets the row's index in the items list and the item whose delete icon was tapped.
         */
        void onHistoryItemClick(int position, WebSearchHistoryItem text);
    }
}
