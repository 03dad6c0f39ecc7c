/*
 * Static helpers that hand an ImageView to the read model: attaching forwards it to the model's
 * click handler, and detaching forwards it to its long-click handler.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.guide;

import android.widget.ImageView;

import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;

public class BookViewBinder {

    public static void attachView(BookReadModel model, ImageView bookView) {
        model.onViewClick(bookView);
    }

    public static void detachView(BookReadModel model, ImageView bookView) {
        model.onViewLongClick(bookView);
    }

}
