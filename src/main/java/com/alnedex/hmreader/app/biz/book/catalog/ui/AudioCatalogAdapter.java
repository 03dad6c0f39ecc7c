/*
 * Each row is bound from the global player and the chapter checker at bind time, so the playing
 * mark and the lock change only when the list rebinds. The callback argument is accepted but not
 * kept.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HolderAdapter;
import com.alnedex.hmreader.app.base.ViewHolder;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemSelection;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.CatalogPresenter;
import com.alnedex.hmreader.app.biz.book.reading.catalog.ChapterChecker;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.List;

/**
 * Rows of the listening catalog: the chapter name, the playing mark on the chapter that the player
 * speaks, and a lock on chapters that can't be read yet.
 */
public class AudioCatalogAdapter extends HolderAdapter<CatalogItemSelection> {

    private final IBook book;
    /**
     * This may be null, and then no row is locked.
     */
    private final ChapterChecker chapterChecker;

    public AudioCatalogAdapter(Context context, List<CatalogItemSelection> items, IBook book,
                               CatalogPresenter.CatalogCallback callback, ChapterChecker chapterChecker) {
        super(context, items, R.layout.item_list_text_catalog);
        this.book = book;
        this.chapterChecker = chapterChecker;
    }

    @Override
    public void bindView(ViewHolder viewHolder, CatalogItemSelection item, int position) {
        ((TextView) viewHolder.findView(android.R.id.text1)).setText(item.catalogItem.getName());
        // With no player, or no playing chapter, no row shows the playing mark.
        PlayerService player = HMApp.getPlayer();
        IChapter playing = player == null ? null : player.getPlayingChapter();
        // A row is marked when the player's current book equals this book and the playing
        // chapter's index equals the row's; the playing chapter's info must be an ICatalogItem for
        // this cast to work.
        boolean isPlaying = playing != null && playing.getChapterInfo() != null
                && book.equals(player.getCurrentBook())
                && item.catalogItem.getChapterIndex().equals(((com.alnedex.hmreader.app.bean.ICatalogItem) playing.getChapterInfo()).getChapterIndex());
        viewHolder.setVisibility(R.id.play_image, isPlaying ? View.VISIBLE : View.GONE);
        // A row is unlocked when there is no checker, or when the chapter needs purchase, or when
        // it can be read. So a chapter that needs purchase shows no lock, and only one that is
        // neither for purchase nor readable shows it.
        boolean enabled = chapterChecker == null
                || chapterChecker.needsPurchase(book, item.catalogItem) || chapterChecker.canRead(book, item.catalogItem);
        viewHolder.setVisibility(R.id.lock, enabled ? View.GONE : View.VISIBLE);
    }
}
