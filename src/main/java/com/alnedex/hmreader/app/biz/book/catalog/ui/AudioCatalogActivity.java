/*
 * Hosts a catalog fragment chosen by the book's type and keeps its playing mark in step with the
 * player. A local broadcast receiver is registered in onCreate and unregistered in onDestroy; on
 * each broadcast it passes the global player's state to the fragment, but only when that fragment
 * is an AudioCatalogFragment. Picking a chapter hands the group and item ids to the listening
 * screen and closes this page.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.BookCatalogFragment;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.CatalogFragmentBase;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.CatalogPageFragment;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * 听书目录页：列出音频章节，点选一章后从该章开始听
 */
public class AudioCatalogActivity extends HMBaseActivity implements CatalogPageFragment.PageSelectListener {

    /**
     * 播放状态变化时刷新目录中的播放标记
     */
    public interface PlayStateListener {
        /**
         * The state is the PlayerService play state; the receiver below passes 0 when no player
         * exists.
         */
        void onPlayStateChanged(int state);
    }

    private IBook book;
    private CatalogFragmentBase fragment;

    /**
     * The playing mark of the chapter list follows the player as it moves on through the chapters.
     */
    private final BroadcastReceiver sentenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerService player = HMApp.getPlayer();
            // A BookCatalogFragment gets no call here.
            if (fragment instanceof AudioCatalogFragment) {
                ((AudioCatalogFragment) fragment).onPlayStateChanged(player == null ? 0 : player.getPlayState());
            }
        }
    };

    /**
     * The launched class is AudioCatalogActivity_, and "book" is put after the log extras so a
     * "book" key in the bundle is overwritten.
     */
    public static void start(HMBaseActivity activity, IBook book, Bundle logBundle) {
        Intent intent = new Intent(activity, AudioCatalogActivity_.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        intent.putExtra("book", book);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_catalog);
        // The intent must carry a book, because its type is read next to choose the fragment:
        // types 3 and 4 get BookCatalogFragment, and every other type gets AudioCatalogFragment.
        book = (IBook) getIntent().getSerializableExtra("book");
        // An EPUB's catalog in its listening mode (display type 2) marks the item that plays.
        fragment = book.getType() == 3 || book.getType() == 4 ? BookCatalogFragment.newInstance(getIntent(), false, this)
                : AudioCatalogFragment.newInstance(getIntent(), this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.catalog_fragment, fragment)
                .commit();
        // The receiver is registered after the fragment is created, so its instanceof check always
        // sees the chosen fragment.
        LocalBroadcastManager.getInstance(this).registerReceiver(sentenceReceiver, new IntentFilter("action.progress.sentence"));
    }

    @Override
    protected void onDestroy() {
        // This unregisters the receiver registered in onCreate, so broadcasts stop reaching a
        // destroyed page.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sentenceReceiver);
        super.onDestroy();
    }

    @Override
    public void onPageSelected(int groupId, int itemId) {
        // The catalog is a source tag, and finishing removes this page so that Back from listening
        // does not return to it.
        BookReadListenActivity.listenBook(this, book, groupId, itemId, "from_catalog", getLogBundle());
        finish();
    }
}
