/*
 * Binds each catalog entry to a row, showing its name in one of three colours and showing or
 * hiding a lock icon. The row at the stored current index is red. Other rows are black when the
 * chapter checker reports the entry as readable or as needing purchase, and grey otherwise.
 * Colours are set directly and also registered with the skin manager, so a later skin change keeps
 * them. updateData replaces the list and the highlighted index together.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.skin.SkinManager;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemSelection;
import com.alnedex.hmreader.app.biz.book.reading.catalog.ChapterChecker;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.List;

public class CatalogAdapter2 extends HolderAdapter<CatalogItemSelection> {
    private IBook book;
    /**
     * Adapter position drawn highlighted; -1 or a value past the end highlights no row.
     */
    private int currentIndex;
    private ChapterChecker readingPosition;

    CatalogAdapter2(Context context, IBook book, List<CatalogItemSelection> items, int currentIndex, ChapterChecker readingPosition) {
        super(context, items, R.layout.item_list_text_catalog);
        this.book = book;
        this.currentIndex = currentIndex;
        this.readingPosition = readingPosition;
    }

    /**
     * The index is stored before the new list reaches the base adapter, so rows are bound against
     * the new index.
     */
    void updateData(List<CatalogItemSelection> selections, int newId) {
        this.currentIndex = newId;
        super.setItems(selections);
    }

    @Override
    public void bindView(ViewHolder viewHolder, CatalogItemSelection item, int position) {
        ICatalogItem catalogItem = item.catalogItem;
        // The shared row layout has a play image, which is always hidden in this catalog.
        viewHolder.setVisibility(R.id.play_image, View.GONE);
        TextView textView = (TextView) viewHolder.findView(android.R.id.text1);
        ImageView lockIcon = (ImageView) viewHolder.findView(R.id.lock);

        textView.setText(catalogItem.getName());

        // An entry counts as enabled if it can be read or if it can be bought; only entries that
        // are neither are greyed out.
        boolean isEnabled =
                readingPosition.needsPurchase(book, item.catalogItem) || readingPosition.canRead(book, item.catalogItem);

        // The current row is red whether or not it is enabled.
        if (position == currentIndex) {
            textView.setTextColor(HMApp.getApp().getResources().getColor(R.color.search_hot_red));
            SkinManager.with(textView).setViewAttrs("textColor", R.color.search_hot_red);
        } else {
            if (isEnabled) {
                textView.setTextColor(HMApp.getApp().getResources().getColor(R.color.detail_black));
                SkinManager.with(textView).setViewAttrs("textColor", R.color.detail_black);
            } else {
                textView.setTextColor(HMApp.getApp().getResources().getColor(R.color.gray_10));
                SkinManager.with(textView).setViewAttrs("textColor", R.color.gray_10);
            }
        }
        // The lock shows only on entries flagged selected that are also not enabled; every other
        // row sets it GONE, which clears a lock left on a recycled row.
        if (item.selected && !isEnabled) {
            lockIcon.setVisibility(View.VISIBLE);
        } else {
            lockIcon.setVisibility(View.GONE);
        }

        // Applies the current skin to the whole row after the colour attributes above are
        // registered.
        SkinManager.getInstance().applySkin(viewHolder.getConvertView(), true);
    }
}
