/*
 * Fills rows of a browsing-history list, binding book details only for items whose type is "1".
 * Rows for any other type are still built from the layout but left unbound. The source, audio tag,
 * author, anchor and read-time views are first set up by SearchItemBinder. This adapter then
 * places the read time to the right of the source view or on the anchor's baseline, depending on
 * which views the binder left visible. Tapping a book row opens BookDetailActivity for the item's
 * browse id.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.search.ui.SearchItemBinder;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;

import java.util.List;

public class BrowseInfoAdapter extends HolderAdapter<BrowseInfo> {

    /**
     * Kept equal to the inherited items list; setBrowseInfos updates both together.
     */
    private List<BrowseInfo> browseInfos;
    private Context context;

    public BrowseInfoAdapter(Context context, List<BrowseInfo> browseInfos, int count) {
        super(context, browseInfos, count);
        this.browseInfos = browseInfos;
        this.context = context;
    }

    /**
     * Replaces the data without notifying the list view, so visible rows change only after the
     * caller triggers a refresh.
     */
    public void setBrowseInfos(List<BrowseInfo> browseInfos) {
        this.items = browseInfos;
        this.browseInfos = browseInfos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and null is passed instead, so obtain is given no view to reuse;
        // the application context is used for inflation.
        ViewHolder holder = ViewHolder.obtain(HMApp.getApp(), null, parent, R.layout.activity_browse_list_book_item);
        bindView(holder, items.get(position), position);
        return holder.getConvertView();
    }

    @Override
    public void bindView(ViewHolder holder, final BrowseInfo item, int position) {
        // The constant is on the left so a null type simply fails the check instead of throwing.
        if ("1".equals(item.getType())) {
            RelativeLayout layout = (RelativeLayout) holder.findView(R.id.book_layout);
            SimpleDraweeView imageView = (SimpleDraweeView)layout.findViewById(R.id.msg_image);
            TextView book_name = (TextView)layout.findViewById(R.id.book_name);
            TextView book_description = (TextView)layout.findViewById(R.id.book_description);
            TextView book_author = (TextView)layout.findViewById(R.id.book_author);
            TextView book_anchor = (TextView)layout.findViewById(R.id.book_anchor);
            TextView read_time = (TextView)layout.findViewById(R.id.read_time);
            ImageView audio_tag = (ImageView)layout.findViewById(R.id.audio_tag);
            TextView book_source = (TextView)layout.findViewById(R.id.book_source_site);

            // When the URL is null or empty the image is left as the layout set it.
            String coverUrl = ImageUrlUtils.getCoverUrl(imageView, item);
            if (!TextUtils.isEmpty(coverUrl)) {
                imageView.setImageURI(coverUrl);
            }

            book_name.setText(item.getTitle());
            book_description.setText(item.getDescription());
            // Must run before the visibility checks below, because it decides whether the source
            // and anchor views are shown.
            SearchItemBinder.bindBrowseInfo(context, item, book_source, audio_tag, book_author, book_anchor, read_time);
            if (book_source.getVisibility() == View.VISIBLE) {
                // addRule changes the existing layout params in place, so read_time sits to the
                // right of the source label only when that label is visible.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)read_time.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, R.id.book_source_site);
            }
            read_time.setVisibility(View.VISIBLE);
            read_time.setText(IflyHelper.updateTimeMsg(item.getTime()));
            if (book_anchor.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)read_time.getLayoutParams();
                // When an anchor name is shown, read_time shares its text baseline.
                params.addRule(RelativeLayout.ALIGN_BASELINE, R.id.book_anchor);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is declared final so this listener can capture it; the third argument
                    // is passed as null.
                    BookDetailActivity.start(context, item.getBrowseId(), null);
                }
            });
        }
    }
}
