/*
 * Fills one row of a book list for each Book. It finds the row's child views inside book_layout
 * and sets the cover, name and description itself. It passes the remaining views to
 * SearchItemBinder.bindBook and makes a tap on the row open BookDetailActivity for that book's id.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.search.ui.SearchItemBinder;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;

import java.util.List;

public class BookListAdapter extends HolderAdapter<Book> {
    /**
     * Kept for SearchItemBinder.bindBook and for starting BookDetailActivity from the click
     * listener.
     */
    private Context context;

    public BookListAdapter(Context context, List<Book> list, int resId) {
        super(context, list, resId);
        this.context = context;
    }

    @Override
    public void bindView(ViewHolder holder, final Book book, int position) {
        RelativeLayout layout = (RelativeLayout) holder.findView(R.id.book_layout);
        SimpleDraweeView bookImage = (SimpleDraweeView) layout.findViewById(R.id.msg_image);
        TextView bookName = (TextView) layout.findViewById(R.id.book_name);
        TextView bookDescription = (TextView) layout.findViewById(R.id.book_description);
        TextView bookAuthor = (TextView) layout.findViewById(R.id.book_author);
        TextView bookType = (TextView) layout.findViewById(R.id.book_type);
        TextView bookWords = (TextView) layout.findViewById(R.id.book_words);
        TextView bookAnchor = (TextView) layout.findViewById(R.id.book_anchor);
        ImageView audioTag = (ImageView) layout.findViewById(R.id.audio_tag);
        TextView book_source_site = (TextView) layout.findViewById(R.id.book_source_site);
        // Reset to GONE on every bind, before bindBook receives this view.
        book_source_site.setVisibility(View.GONE);
        if (book != null) {
            String imgUrl = ImageUrlUtils.getCoverUrl(bookImage, book);
            // With an empty URL the cover keeps whatever the view already showed.
            if (!TextUtils.isEmpty(imgUrl)) {
                bookImage.setImageURI(imgUrl);
            }

            // Only the literal text "null" is skipped, which leaves the previous text in place; a
            // real null name still goes to setText.
            if (!"null".equals(book.getName())) {
                bookName.setText(book.getName());
            }

            if (!"null".equals(book.getDescription())) {
                bookDescription.setText(book.getDescription());
            }

            SearchItemBinder.bindBook(context, book, book_source_site, audioTag, bookAuthor, bookAnchor, bookWords, bookType);
        }

        // The listener is attached even for a null book, and its click then does nothing.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book != null) {
                    BookDetailActivity.start(context, book.getBookId(), null);
                }
            }
        });
    }
}
