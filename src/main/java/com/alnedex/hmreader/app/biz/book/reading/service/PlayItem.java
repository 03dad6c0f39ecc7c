/*
 * Declares what the playback service needs from one playable unit of a book: its identity and
 * comparison with another item, a validity check, starting speech at an offset, a percentage or
 * the next chapter, reporting sentence progress, state changes and errors, showing a foreground
 * notification, and release. Play calls receive the PlayerService and TtsPlayer rather than
 * holding them.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.app.Service;

import com.iflytek.lab.bean.Range;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.PlayerNotification;
import com.alnedex.hmreader.app.biz.book.report.PlaybackCallback;
import com.alnedex.hmreader.app.player.TtsPlayer;

import io.reactivex.Observable;

public interface PlayItem {
    PlayerService.ItemMerger createItemState(Object data);

    int getBookType();

    IBook getBook();

    int getCurrentOffset();

    int getTextLength();

    boolean isRemote();

    boolean isSameItem(PlayItem playItem);

    boolean isValid();

    Observable<Integer> prepareAndPlay(PlayerService playerService, TtsPlayer ttsPlayer, int offset, boolean autoPlay);

    int playByPercent(PlayerService playerService, TtsPlayer ttsPlayer, float percent);

    void playNextChapter(PlayerService playerService, TtsPlayer ttsPlayer, boolean byUser, PlayerService.PlayCallback playCallback, PlaybackCallback playbackCallback);

    int playFromOffset(PlayerService playerService, TtsPlayer ttsPlayer, int offset, boolean autoPlay);

    void release(Service service);

    void sendError(Service service, int errorCode);

    void sendPlayChapter(Service service, int textOffsetInChapter, boolean switched);

    void onStateChanged(Service service, int oldState, int curState);

    void showNotification(Service service, int notificationId, PlayerNotification notification, long delay);

    /**
     * LocalTxtPlayItem returns the range it broadcast, keeping the earlier range while new
     * sentences stay inside it.
     */
    Range updateSentenceProgress(Service service, TtsPlayer ttsPlayer, int transactionId, Range preSentenceRange, Range sentenceRange, int offset, boolean saveProgress);
}
