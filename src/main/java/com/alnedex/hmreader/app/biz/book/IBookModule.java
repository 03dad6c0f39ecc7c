/*
 * Declares the book module's entry points. It can build the book store fragment around a channel
 * listener and open the reader, player and book detail screens with a page name and arguments. It
 * also loads book detail as an Observable of ResultDto. The init inherited from ModuleInitializer
 * is called by BookModuleHolder before the module is handed out.
 */
package com.alnedex.hmreader.app.biz.book;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.ModuleInitializer;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.store.ui.BookStoreFragment;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;

public interface IBookModule extends ModuleInitializer {

    BookStoreFragment createBookStorePresenter(BookStoreFragment.ChannelListener listener);

    void openReader(Context context, IBook book, String pageName, Bundle args);

    void openPlayer(Context context, IBook book, String pageName, Bundle args);

    void openBookDetail(HMBaseActivity activity, String pageName, Bundle args, String openPath);

    Observable<ResultDto<BookDetailInfo>> loadBookDetail(String bookId, String cp, Object bookTag);
}
