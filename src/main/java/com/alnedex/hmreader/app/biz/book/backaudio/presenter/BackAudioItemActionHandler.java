/*
 * Handles actions on rows of the import list: addItem saves a scanned file into the local
 * background-audio repository, and removeItem and clear start and stop a preview of a row. While
 * the player service is playing, a preview is set as the service's next background audio.
 * Otherwise it plays on a private BackgroundAudioPlayer created on first use. playingPosition ties
 * the preview to a row, and getItemPosition reads it whenever the list redraws.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.presenter;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.iflytek.lab.util.DateTimeUtil;
import com.alnedex.hmreader.app.bean.IBackAudio;
import com.alnedex.hmreader.app.bean.LocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;
import com.alnedex.hmreader.app.biz.book.backaudio.local.LocalBackAudioRepository;
import com.alnedex.hmreader.app.biz.book.backaudio.view.ImportDirView;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.player.BackgroundAudioPlayer;

/**
 * 背景音导入预览
 */
public class BackAudioItemActionHandler implements ImportDirView {
    private Fragment fragment;
    private ListView listView;

    /**
     * Records which path the current preview took, so that clear stops the same one; it only
     * matters while playingPosition is not -1.
     */
    private boolean usingLocalPlayer;
    /**
     * Row of the item being previewed, or -1 when no preview is active.
     */
    private int playingPosition = -1;
    private BackgroundAudioPlayer player;
    private PreListenListener listener;

    public BackAudioItemActionHandler(Fragment fragment, ListView listView, PreListenListener listener) {
        this.fragment = fragment;
        this.listView = listView;
        this.listener = listener;
    }

    @Override
    public void addItem(int dirPos, ImportLocalBackAudioItem item) {
        // Builds the same record as toLocalItem, with the insert time taken from the server clock,
        // and reports the audio name to listening statistics before the insert.
        LocalBackAudioItem localBackAudioItem = new LocalBackAudioItem();
        localBackAudioItem.id = item.id;
        localBackAudioItem.duration = item.duration;
        localBackAudioItem.path = item.filePath;
        localBackAudioItem.audioName = item.fileName;
        localBackAudioItem.insertTime = DateTimeUtil.getServerTime();
        BookListenStatApi.onEventBgmName47(localBackAudioItem.audioName);

        // The insert's result is ignored, so the caller learns nothing about whether it succeeded.
        LocalBackAudioRepository.getInstance().insert(localBackAudioItem)
                .subscribe();
    }

    @Override
    public void removeItem(int pos, ImportLocalBackAudioItem item) {
        // The listener is notified first, before playback starts, and receives the fragment given
        // at construction.
        if (listener != null) {
            listener.onPreListenClicked(fragment);
        }

        PlayerService playerService = HMApp.getPlayer();
        if (playerService != null && playerService.isInPlayingState()) {
            usingLocalPlayer = false;
            playerService.setNextBackAudio(toLocalItem(item));
        } else {
            usingLocalPlayer = true;
            if (player == null) {
                player = new BackgroundAudioPlayer();
                player.setVolume(1.0f);
            }
            // Stops the previous preview before playing the new path, so the private player plays
            // one preview at a time.
            player.stop();
            player.play(item.filePath);
        }
        // Set before the redraw so that getItemPosition sees the new row; a HeaderViewListAdapter
        // is unwrapped because notifyDataSetChanged belongs to the inner BaseAdapter.
        playingPosition = pos;
        if (listView != null && listView.getAdapter() != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }

            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
        BackAudioPreference.getInstance().setPreviewUri(item.filePath);
    }

    @Override
    public void clear() {
        // With no active preview the whole method does nothing, so a second call has no effect.
        if (playingPosition != -1) {
            if (usingLocalPlayer) {
                if (player != null) {
                    player.stop();
                }
            } else {
                PlayerService playerService = HMApp.getPlayer();
                if (playerService != null) {
                    IBackAudio backAudio = playerService.getNextBackAudio();
                    // The service's back audio is reset only when its next back audio exists and
                    // has a play URL.
                    if (backAudio != null && backAudio.getPlayUrl() != null) {
                        playerService.resetBackAudio();
                    }
                }
            }

            playingPosition = -1;
            if (listView != null && listView.getAdapter() != null) {
                ListAdapter adapter = listView.getAdapter();
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }

                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }

            BackAudioPreference.getInstance().clearPreviewUri();
        }
    }

    public interface PreListenListener {
        void onPreListenClicked(Fragment fragment);
    }

    @Override
    public int getItemPosition(int index, ImportLocalBackAudioItem item) {
        // Returns 4 for the previewed row and 0 for every other row; for example, with
        // playingPosition 2, index 2 gives 4 and index 3 gives 0.
        return index == playingPosition ? 4 : 0;
    }


    private LocalBackAudioItem toLocalItem(ImportLocalBackAudioItem item) {
        LocalBackAudioItem localBackAudioItem = new LocalBackAudioItem();
        localBackAudioItem.id = item.id;
        localBackAudioItem.duration = item.duration;
        localBackAudioItem.path = item.filePath;
        localBackAudioItem.audioName = item.fileName;
        localBackAudioItem.insertTime = DateTimeUtil.getServerTime();
        return localBackAudioItem;
    }
}
