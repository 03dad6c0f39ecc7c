/*
 * Fills each bookshelf search row with the book's title, author and cover, and highlights the
 * search keyword in the title and author. The read button always opens the reading screen. A tap
 * on the row opens the detail screen by book id only when the item is a concrete Book; any other
 * IBook opens the reading screen, just as the read button does.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HighLightTextView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;
import com.alnedex.hmreader.common.util.ImageLoader;

import java.util.List;

public class BookshelfSearchAdapter extends HolderAdapter<IBook> {

    private String keyword;
    private Context context;

    /**
     * The keyword is fixed for the adapter's lifetime. The context is kept for string lookup and
     * for starting the detail and reading screens.
     */
    BookshelfSearchAdapter(Context context, List<IBook> dataSet, String keyword) {
        super(context, dataSet,R.layout.item_list_search_bookshelf);
        this.keyword = keyword;
        this.context = context;
    }

    @Override
    public void bindView(ViewHolder holder, final IBook book, int position) {
        RelativeLayout layout = (RelativeLayout) holder.findView(R.id.layout);
        HighLightTextView title = (HighLightTextView) layout.findViewById(R.id.bookTitle);
        HighLightTextView authorView = (HighLightTextView) layout.findViewById(R.id.bookAuthor);
        ImageView coverView = (ImageView) layout.findViewById(R.id.cover);
        View readButton = layout.findViewById(R.id.btn_read);

        // When the book is null, no text or cover is set. Both click listeners are still
        // installed, and their own null checks make them do nothing.
        if (book != null) {
            title.setText(book.getName());
            // When the author is blank, the row shows the R.string.unknown text, so it never shows
            // an empty author line.
            authorView.setText(StringUtils.isNotBlank(book.getAuthor()) ? book.getAuthor() : context.getString(R.string.unknown));
            ImageLoader.displayImage(ImageUrlUtils.getCoverUrl(coverView, book), coverView);
            // Highlighting runs after setText and is passed only the keyword.
            title.highLight(keyword);
            authorView.highLight(keyword);
        }

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book != null) {
                    BookReadListenActivity.readBook(context, book, "from_bookshelf", null);
                }
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book != null) {
                    // Only Book instances are opened by id in the detail screen. The soft keyboard
                    // is hidden first, and only when the context is an HMThemeBaseActivity,
                    // because other contexts have no hideSoftKeyboard.
                    if(book instanceof Book) {
                        if(context instanceof HMThemeBaseActivity){
                            ((HMThemeBaseActivity) context).hideSoftKeyboard();
                        }
                        BookDetailActivity.start(context, book.getBookId(),null);
                    }else{
                        BookReadListenActivity.readBook(context, book, "from_bookshelf", null);
                    }
                }
            }
        });
    }

}
