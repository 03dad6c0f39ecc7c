package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.os.Bundle;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * Description : 通知栏跳转容器
 */
public class NotificationToReadActivity extends HMBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stops playback when isInPlayingState is false, then opens the book and closes this screen, so
        // it never shows on its own.
        super.onCreate(savedInstanceState);
        IBook book = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // book stays null when there are no extras and is passed to readBook as null.
            book = (IBook) bundle.getSerializable("book");
        }
        BookListenStatApi.onListenEvent32();
        PlayerService playerService = HMApp.getPlayer();
        if (playerService != null && !playerService.isInPlayingState()) {
            playerService.stopPlayback();
        }
        BookReadListenActivity.readBook(this, book, "from_notification", getLogBundle());
        finish();
    }
}
