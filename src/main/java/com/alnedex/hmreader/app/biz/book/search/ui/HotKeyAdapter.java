/*
 * Turns a list of HotKeyInfo entries into grid cells, each showing a 1-based rank badge and the
 * key name. A cell's ViewHolder is stored in the view's tag, so recycled cells skip the view
 * lookups. getView hands the holder the position, a rank background picked by getBackgroundRes and
 * the entry.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.bean.HotKeyInfo;

import java.util.List;

public class HotKeyAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Held by reference, not copied, and getCount treats null as an empty list.
     */
    private final List<HotKeyInfo> hotKeys;
    private final int[] indexBackgrounds;

    public HotKeyAdapter(Context context, List<HotKeyInfo> hotKeys) {
        this.hotKeys = hotKeys;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.indexBackgrounds = new int[]{R.drawable.search_hotkey_index_bg0, R.drawable.search_hotkey_index_bg1, R.drawable.search_hotkey_index_bg2, R.drawable.search_hotkey_index_bg3};
    }

    /**
     * Limits the rank to the four backgrounds: positions 0 to 3 each get their own drawable, and
     * any later position reuses the last one. For example, position 5 with length 4 gives
     * indexBackgrounds[3].
     */
    private int getBackgroundRes(int index) {
        int bgNum = indexBackgrounds.length;
        return index < bgNum ? indexBackgrounds[index] : indexBackgrounds[bgNum - 1];
    }

    @Override
    public int getCount() {
        return hotKeys == null ? 0 : hotKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return hotKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_hotkey_grid_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bind(position, getBackgroundRes(position), hotKeys.get(position));
        return convertView;
    }

    private static final class ViewHolder {

        private TextView indexView;
        private TextView hotKeyView;

        public ViewHolder(View itemView) {
            indexView = (TextView) itemView.findViewById(R.id.index_layout);
            hotKeyView = (TextView) itemView.findViewById(R.id.hotkey_layout);
        }

        public void bind(int position, int backgroudRes, HotKeyInfo hotKeyInfo) {
            // The rank is shown 1-based, so position 0 reads "1".
            indexView.setText(String.valueOf(position + 1));
            indexView.setBackgroundResource(backgroudRes);
            hotKeyView.setText(hotKeyInfo.getName());
            // The content description puts the Chinese word for "search" before the name, for
            // accessibility services.
            hotKeyView.setContentDescription("搜索" + hotKeyInfo.getName());
        }
    }
}
