/*
 * List adapter that fills one recommended-book row per Book. Cover, name and description are set
 * here; source site, audio tag, author and anchor are passed on to SearchItemBinder. Tapping the
 * start-listen text hands the row's book to the OnBookClickListener given at construction.
 */
package com.alnedex.hmreader.app.biz.book.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.search.ui.SearchItemBinder;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;

import java.util.List;

public class RecommendBookAdapter extends HolderAdapter<Book> {

    /**
     * May be null, in which case taps are ignored.
     */
    private OnBookClickListener listener;
    private Context context;

    public RecommendBookAdapter(Context context, List<Book> dataSource,
                                OnBookClickListener listener) {
        // Every row uses list_item_recommend_listen_book, whose child ids bindView looks up.
        super(context, dataSource, R.layout.list_item_recommend_listen_book);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, final Book book, int position) {
        // Children are found under R.id.layout rather than through the holder, so they must sit
        // inside that RelativeLayout.
        RelativeLayout layout = (RelativeLayout) holder.findView(R.id.layout);
        SimpleDraweeView coverImageView = (SimpleDraweeView) layout.findViewById(R.id.msg_image);
        TextView nameTextView = (TextView) layout.findViewById(R.id.book_name);
        TextView descTextView = (TextView) layout.findViewById(R.id.book_description);
        TextView authorTextView = (TextView) layout.findViewById(R.id.book_author);
        TextView anchorTextView = (TextView) layout.findViewById(R.id.book_anchor);
        ImageView audioTagView = (ImageView) layout.findViewById(R.id.audio_tag);
        TextView sourceTextView = (TextView) layout.findViewById(R.id.book_source_site);
        TextView listenTextView = (TextView) layout.findViewById(R.id.start_listen);

        // Set before the null check, so a null book still gets a tap handler and is passed on as
        // null.
        listenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBookClick(book);
                }
            }
        });

        if (book != null) {
            String coverUrl = ImageUrlUtils.getCoverUrl(coverImageView, book);
            // Only a non-blank URL from ImageUrlUtils is loaded into the cover view.
            if (StringUtils.isNotBlank(coverUrl)) {
                coverImageView.setImageURI(coverUrl);
            }
            nameTextView.setText(book.getName());
            descTextView.setText(book.getDescription());
            SearchItemBinder.bindBook(context, book, sourceTextView, audioTagView, authorTextView, anchorTextView, null, null);
        }
    }

    /**
     * Receives the row's Book when its start-listen text is tapped.
     */
    public interface OnBookClickListener {
        void onBookClick(Book book);
    }

}
