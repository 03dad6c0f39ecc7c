/*
 * Feeds a ListView with catalog rows built from a caller-owned list of CatalogItemInfo. Each row's
 * indent and text size come from the entry's level, and its colour comes from whether it is the
 * current entry or expanded. The caller supplies the list and click listener at construction, then
 * calls setCurrentItem to rebind everything. That turns the entry with a matching href red and,
 * when enabled and audio is playing, shows an animated play icon. Inflated rows are reused through
 * a ViewHolder kept in the view tag, and the skin is reapplied on every bind.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemInfo;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.List;

public class CatalogAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Kept by reference rather than copied, so the caller's later edits appear after
     * notifyDataSetChanged; getItems hands back this same list.
     */
    private List<CatalogItemInfo> items;
    private boolean showPlayIcon;

    private OnCatalogItemClickListener listener;
    /**
     * Matched against rows with hrefEquals rather than identity; null means no row is highlighted.
     */
    private EPubCatalogItem currentItem;

    CatalogAdapter(Context context, List<CatalogItemInfo> items,  OnCatalogItemClickListener listener, boolean showPlayIcon) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        this.showPlayIcon = showPlayIcon;
    }

    public List<CatalogItemInfo> getItems() {
        return items;
    }

    void setCurrentItem(EPubCatalogItem catalogItem) {
        // Reference comparison: passing the same object again skips the refresh, while a different
        // object for the same href still rebinds the whole list.
        if (this.currentItem != catalogItem) {
            this.currentItem = catalogItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return ListUtils.size(items);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row a new one is inflated and its holder stored in the tag; recycled
        // rows reuse that holder and skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_text_catalog, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CatalogItemInfo itemInfo = items.get(position);
        final boolean isCurrent = currentItem != null && currentItem.hrefEquals(itemInfo.catalogItem);
        bindItemView(holder, itemInfo, isCurrent);

        // Replaced on every bind because recycled views move between positions; the list is read
        // at click time with the captured position.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCatalogItemClick(items.get(position));
                }
            }
        });

        SkinManager.getInstance().applySkin(convertView, true);
        return convertView;
    }

    @SuppressWarnings("deprecation")
    private void bindItemView(ViewHolder holder, CatalogItemInfo itemInfo, boolean isCurrent) {
        //左侧缩进字号
        int level = itemInfo.catalogItem.getLevel();
        //第二级以下的缩进等同于第二级
        int indentLevel = level <= 1 ? level : 1;
        //字号
        int fontSize = 15 - level;

        //计算左侧缩进占位字号
        float paddingDimension = CommonUtils.dp2px_float(HMApp.getApp(), fontSize);
        // Example: level 0 gives 15 sp and no start indent; level 1 gives 14 sp and a 14 dp
        // indent; level 3 gives 12 sp and, since indentLevel caps at 1, only a 12 dp indent. The
        // other three paddings use the same dp value truncated to int.
        float paddingStart = indentLevel * paddingDimension;
        int paddingOther = (int) paddingDimension;

        //当前目录高亮展示
        if (isCurrent) {
            // When showPlayIcon is false this branch leaves the play icon's visibility as the
            // recycled view had it.
            if (showPlayIcon) {
                if (PlayerService.isPlayingNow()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                    Drawable drawable = holder.playIcon.getDrawable();
                    // Only an AnimationDrawable is started; any other drawable is just shown.
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable)drawable).start();
                    }
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
            }
            holder.titleView.setTextColor(HMApp.getApp().getResources().getColor(R.color.search_hot_red));
            // Records the same colour resource with SkinManager under textColor, matching the
            // colour set directly above.
            SkinManager.with(holder.titleView).setViewAttrs("textColor", R.color.search_hot_red);
        } else {
            if (itemInfo.expanded) {
                holder.titleView.setTextColor(HMApp.getApp().getResources().getColor(R.color.detail_black));
                SkinManager.with(holder.titleView).setViewAttrs("textColor", R.color.detail_black);
            } else {
                holder.titleView.setTextColor(HMApp.getApp().getResources().getColor(R.color.gray_10));
                SkinManager.with(holder.titleView).setViewAttrs("textColor", R.color.gray_10);
            }
            // Non-current rows always hide the play icon, so a recycled row that was current does
            // not keep it.
            holder.playIcon.setVisibility(View.GONE);
        }
        holder.contentLayout.setPadding((int) paddingStart, paddingOther, paddingOther, paddingOther);
        holder.titleView.setText(itemInfo.catalogItem.text);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // The lock icon is shown whenever selected is false.
        if (!itemInfo.selected) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView lockIcon;
        ImageView playIcon;
        LinearLayout contentLayout;

        public ViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(android.R.id.text1);
            lockIcon = (ImageView) convertView.findViewById(R.id.lock);
            playIcon = (ImageView) convertView.findViewById(R.id.play_image);
            contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
        }
    }

    public interface OnCatalogItemClickListener {
        void onCatalogItemClick(CatalogItemInfo itemInfo);
    }

}
