/*
 * Binds each BookSitesUpdate to a row with its name and a checkbox. setSelectedSiteId rebinds all
 * rows, and a row is checked when its siteId, turned into a string, equals the selected id, so a
 * null selection checks none.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.widget.CheckBox;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.biz.book.domain.BookSitesUpdate;

import java.util.List;

/**
 * Rows of the source sites of a book, by name; the site the book is read from is checked.
 */
public class SiteListAdapter extends HolderAdapter<BookSitesUpdate> {

    private String selectedSiteId;

    public SiteListAdapter(Context context, List<BookSitesUpdate> sites) {
        super(context, sites, R.layout.item_source_site);
    }

    public void setSelectedSiteId(String selectedSiteId) {
        this.selectedSiteId = selectedSiteId;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(ViewHolder holder, BookSitesUpdate site, int position) {
        holder.setText(R.id.name, site.siteName);
        CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);
        checkBox.setChecked(String.valueOf(site.siteId).equals(selectedSiteId));
    }
}
