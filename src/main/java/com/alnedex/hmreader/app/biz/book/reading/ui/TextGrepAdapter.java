/*
 * Backs a list of text-search results, drawing each result's content with the search keyword
 * highlighted. Views are recycled through a GrepItemViewHolder kept in each view's tag. Taps on a
 * row's text are routed to the adapter's OnGrepItemClickListener together with the row position
 * and item.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.HighLightTextView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.reading.bean.TextGrepAbstractItem;

import java.util.List;

public class TextGrepAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TextGrepAbstractItem> items;
    private String keyword;
    private OnGrepItemClickListener itemClickListener;

    public TextGrepAdapter(Context context, List<TextGrepAbstractItem> items, String keyword) {
        this.context = context;
        this.items = items;
        this.keyword = keyword;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Items and keyword are swapped together before one refresh, so rows are never drawn with a
     * keyword from another search.
     */
    public void updateItems(List<TextGrepAbstractItem> items, String keyword) {
        this.items = items;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.size(items);
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.getItem(items, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        GrepItemViewHolder holder;
        // A new view is inflated only when no recycled one is given; a recycled view reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_text_grep_abstract, container, false);
            holder = new GrepItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GrepItemViewHolder) convertView.getTag();
        }
        // Reads the list directly, so the position must be below getCount.
        final TextGrepAbstractItem item = items.get(position);
        holder.bind(this, position, item);
        return convertView;
    }

    public interface OnGrepItemClickListener {

        void onItemClick(int position, TextGrepAbstractItem item);

    }

    public void setOnItemClickListener(OnGrepItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class GrepItemViewHolder {

        private HighLightTextView textView;

        public GrepItemViewHolder(View contentView) {
            textView = (HighLightTextView) contentView.findViewById(R.id.text_abs);
        }

        /**
         * A new click listener is set on every bind, so a recycled view reports the row it now
         * shows, not the one it showed before.
         */
        public void bind(final TextGrepAdapter adapter, final int position, final TextGrepAbstractItem item) {
            String absContent = item.mContent;
            String keyword = adapter.getKeyword();
            textView.highLight(keyword, absContent);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's listener is read at tap time, so a listener set after binding
                    // still receives taps.
                    if (adapter.itemClickListener != null) {
                        adapter.itemClickListener.onItemClick(position, item);
                    }
                }
            });
        }
    }
}
