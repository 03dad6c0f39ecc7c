/*
 * Shows each search engine as an icon and a name, reusing row views through a holder stored in the
 * view's tag. getView inflates a row only when no recycled view is passed in, then binds the item
 * at that position. The icon load is handed to SearchEngines with a weak reference to the image
 * view.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.SimpleListAdapter;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.data.repository.SearchEngines;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 搜索引擎列表页adapter
 */

public class SearchEngineAdapter extends SimpleListAdapter<SearchEngine> {

    public SearchEngineAdapter(Context context, List<SearchEngine> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        EngineHolder holder;
        if (itemView == null) {
            // Inflating with a null parent means the row root's layout params are not applied by a
            // parent; this only runs for a fresh row.
            itemView = inflater.inflate(R.layout.adapter_web_search_engine, null);
            holder = new EngineHolder(itemView);
            itemView.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was first inflated, so the cast holds
            // as long as this adapter created the row.
            holder = (EngineHolder) itemView.getTag();
        }
        holder.bind(position, items.get(position));
        return itemView;
    }

    private static final class EngineHolder {

        private ImageView iconView;

        private TextView nameView;

        public EngineHolder(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.engine_type);
            nameView = (TextView) itemView.findViewById(R.id.engine_name);
        }

        public void bind(int position, SearchEngine engine) {
            // The weak reference keeps a pending icon load from holding the image view alive.
            SearchEngines.loadIcon(new WeakReference<ImageView>(iconView), engine);
            nameView.setText(engine.name);
        }
    }
}
